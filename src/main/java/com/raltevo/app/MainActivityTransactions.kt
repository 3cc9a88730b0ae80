package com.raltevo.app

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import lggubc88uac00l.u3093u3093ub2a5uc5edub2a5uc5educ5eduac00uac00.uac00ubc88uac00luac00.uac00glubc88

// The activity's fragment manager, and a transaction begun on it.
fun FragmentActivity.lん역gん역lん(): FragmentManager = supportFragmentManager

fun FragmentManager.역ん번번ん역l(): uac00glubc88 = uac00glubc88(beginTransaction())
