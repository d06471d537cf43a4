package com.galbevel.buxue.adapter

import com.galbevel.buxue.bean.WordInfo

/** The bilingual example sentences: English, then Chinese. */
class SearchSentListAdapter(list: List<WordInfo.Sent>) :
    SearchTextListAdapter<WordInfo.Sent>(list, { it.en to it.cn })
