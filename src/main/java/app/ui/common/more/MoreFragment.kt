/*
 * Builds a page of entry points: one underlined text link opens an in-app web page, and seven
 * image buttons each launch a screen with a fixed integer extra. Four buttons start the class
 * imported as ComicCameraActivity with translation_type 1 to 4, and three start the class aliased
 * as ContentActivity with contentType 7, 12 or 8. All wiring happens once in initView through
 * ViewClicker.bind, and the fragment keeps no state of its own.
 */
package app.ui.common.more

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.bc.translate.wanneng.R

import com.raltevo.ui.activity.ComicCameraActivity
import com.bravonex.app.editor.ComicCameraActivity as ContentActivity

import app.util.core.runCallbackIfNotNull
import app.ui.core.base.BaseFragment
import com.weldaro.ajwenmsg.wamfesg.AgreementActivity as WebActivity
import app.util.core.ViewClicker

import org.jetbrains.anko.internals.AnkoInternals

class MoreFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        // layout resource of this page
        return R.layout.fragment_more
    }

    /**
     * Left empty: the page reads no arguments and loads nothing before its views are wired.
     */
    override fun initData() {
    }

    /**
     * Every lookup here uses requireView(), which throws IllegalStateException if the fragment's
     * view does not exist, so this must run while the view is created.
     */
    override fun initView() {
        // Assigning flags, rather than or-ing into them, leaves underline as the only paint flag
        // set on this text.
        requireView().findViewById<TextView>(R.id.streb).paint.flags = Paint.UNDERLINE_TEXT_FLAG

        ViewClicker.bind(requireView().findViewById<TextView>(R.id.streb), object : ViewClicker.ClickListener {
            override fun onClick() {
                // The last argument is passed to WebActivity.start as given; its meaning is
                // decided there.
                WebActivity.start(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1)
            }
        })

        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.vazvg), object : ViewClicker.ClickListener {
            override fun onClick() {
                // The launch runs inside runCallbackIfNotNull on the host activity; Anko turns the
                // pair into an Int intent extra, so the camera screen receives translation_type 1.
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ComicCameraActivity::class.java,
                        arrayOf("translation_type" to 1)
                    )
                }
            }
        })
        // Same pattern with translation_type 2; only the extra value tells these four buttons
        // apart.
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.ydftw_wvchpv), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ComicCameraActivity::class.java,
                        arrayOf("translation_type" to 2)
                    )
                }
            }
        })
        // Same launch with translation_type 3.
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.ngkwf), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ComicCameraActivity::class.java,
                        arrayOf("translation_type" to 3)
                    )
                }
            }
        })


        // Same launch with translation_type 4.
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.sgvss), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ComicCameraActivity::class.java,
                        arrayOf("translation_type" to 4)
                    )
                }
            }
        })


        // ContentActivity is an import alias for a second class also named ComicCameraActivity, so
        // this and the next two buttons open that other screen, keyed by contentType instead.
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.mdmqp), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ContentActivity::class.java,
                        arrayOf("contentType" to 7)
                    )
                }
            }
        })

        // contentType 12; the values on this page go 7, 12, then 8, not in numeric order.
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.crrgb_wgwt), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ContentActivity::class.java,
                        arrayOf("contentType" to 12)
                    )
                }
            }
        })
        ViewClicker.bind(requireView().findViewById<ImageView>(R.id.hbvk), object : ViewClicker.ClickListener {
            override fun onClick() {
                requireActivity().runCallbackIfNotNull {
                    AnkoInternals.internalStartActivity(requireActivity(), ContentActivity::class.java,
                        arrayOf("contentType" to 8)
                    )
                }
            }
        })
    }


    /**
     * Only defers to the base class; the fragment holds no view fields, so nothing else needs
     * releasing here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
