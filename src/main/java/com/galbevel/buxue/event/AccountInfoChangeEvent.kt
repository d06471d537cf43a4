package com.galbevel.buxue.event

/** Posted on EventBus when the account changes: 0 signed in, 2 membership bought. */
class AccountInfoChangeEvent(val type: Int)
