package com.galbevel.buxue.bean

import java.io.Serializable

/** Two phonetic symbols that sound alike, to be heard one against the other. */
class PhoneticCompareEntity(var phonetic1: PhoneticEntity? = null, var phonetic2: PhoneticEntity? = null) : Serializable
