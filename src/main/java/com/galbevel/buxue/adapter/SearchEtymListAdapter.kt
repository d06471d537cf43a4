package com.galbevel.buxue.adapter

import com.galbevel.buxue.bean.WordInfo

/** The etymology: the source, then its description. */
class SearchEtymListAdapter(list: List<WordInfo.EtymItem>) :
    SearchTextListAdapter<WordInfo.EtymItem>(list, { it.word to it.desc })
