package com.galbevel.buxue.custom

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The vertical list manager of the irregular-verb list. */
class FocusLinearLayoutManager(context: Context) : LinearLayoutManager(context)
