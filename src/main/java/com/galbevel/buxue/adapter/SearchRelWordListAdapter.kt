package com.galbevel.buxue.adapter

import com.galbevel.buxue.bean.WordInfo

/** The related words of one stem: part of speech, then each word with its sense, one a line. */
class SearchRelWordListAdapter(list: List<WordInfo.Rel>) :
    SearchTextListAdapter<WordInfo.Rel>(list, { rel -> rel.pos to rel.words?.joinToString("\n") { "${it.word ?: ""} ${it.name ?: ""}".trim() } })
