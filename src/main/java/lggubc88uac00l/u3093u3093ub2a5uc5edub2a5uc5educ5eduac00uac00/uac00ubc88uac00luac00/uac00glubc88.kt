package lggubc88uac00l.u3093u3093ub2a5uc5edub2a5uc5educ5eduac00uac00.uac00ubc88uac00luac00

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * A fragment transaction: add, show and hide return the same transaction, and the last call
 * commits it.
 */
class uac00glubc88(private val transaction: FragmentTransaction) {

    fun l역번ん(containerViewId: Int, f: Fragment): uac00glubc88 {
        transaction.add(containerViewId, f)
        return this
    }

    fun 가능g능능가(f: Fragment): uac00glubc88 {
        transaction.show(f)
        return this
    }

    fun 가가역역능역번번g(f: Fragment): uac00glubc88 {
        transaction.hide(f)
        return this
    }

    fun lん역gん역lん(): Int = transaction.commit()
}
