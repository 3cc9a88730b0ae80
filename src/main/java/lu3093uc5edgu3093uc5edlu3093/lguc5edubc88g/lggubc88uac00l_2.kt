package lu3093uc5edgu3093uc5edlu3093.lguc5edubc88g

object lggubc88uac00l_2 {
    // The side of the square that fits inside a width × height box.
    fun l역번ん(a: Int, b: Int): Int = minOf(a, b)
}
