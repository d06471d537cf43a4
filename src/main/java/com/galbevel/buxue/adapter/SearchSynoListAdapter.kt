package com.galbevel.buxue.adapter

import com.galbevel.buxue.bean.WordInfo

/** The synonyms: part of speech and sense, then the words. */
class SearchSynoListAdapter(list: List<WordInfo.Synos>) :
    SearchTextListAdapter<WordInfo.Synos>(list, { "${it.pos ?: ""} ${it.tran ?: ""}".trim() to it.ws?.joinToString(", ") })
