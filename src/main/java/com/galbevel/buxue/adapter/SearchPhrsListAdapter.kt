package com.galbevel.buxue.adapter

import com.galbevel.buxue.bean.WordInfo

/** The phrases: the phrase, then its translation. */
class SearchPhrsListAdapter(list: List<WordInfo.Phr>) :
    SearchTextListAdapter<WordInfo.Phr>(list, { it.headword to it.translation })
