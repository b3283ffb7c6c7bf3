/*
 * Hosts several sheet views in one container and slides the whole container in and out by
 * animating its translationY. Each sheet is registered through init, which inflates its layout
 * into the container, hides it and tags it with the sheet id. show uses that tag to reveal only
 * the chosen child, and hide hides every child. isAnimationRunning blocks show, hide and update
 * while an animation runs and for 100 ms after it ends. onStateChanged receives the sheet height
 * currently on screen, in pixels, on every animation frame and from update.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.view.isVisible

import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.R

/**
 * Every call to onStateChanged in this class passes false as the first argument.
 */
class BottomSheetManager(
  private val bottomSheetLayout: ViewGroup,
  private val context: Context,
  val onStateChanged: ((animating: Boolean, collapsedHeightPx: Int) -> Unit)? = null,
) {

  /**
   * A subclass supplies a layout resource and an id. init assigns context and layoutView, so both
   * are unset until the sheet is registered.
   */
  abstract class BottomSheet(
    val manager: BottomSheetManager,
    val layout: Int,
    val id: String
  ) {

    /**
     * This is read from the last measure pass, so it is 0 until the view has been laid out.
     * animateShow depends on that.
     */
    open val height
      get() = layoutView.measuredHeight.toFloat()

    lateinit var context: Context
    lateinit var layoutView: View

    abstract fun onCreate(layoutView: View)

    open fun onShow() {}
    open fun onHide() {}
  }

  private val sheets = HashMap<String, BottomSheet>()

  private var isAnimationRunning = false

  init {
    // Until these run, one second after construction, sheets is empty and getActualSheet returns
    // null.
    runDelayed(1000) {
      init(DcontrolSheet(this))
      init(DevicesListSheet(this))
      init(WaypointsSheet(this))
    }
  }

  fun init(screen: BottomSheet) {
    screen.context = context
    // A repeated id replaces the map entry, while the earlier view stays in the container.
    sheets[screen.id] = screen

    val view =
      LayoutInflater.from(context).inflate(screen.layout, bottomSheetLayout, false)
    bottomSheetLayout.addView(view)

    screen.onCreate(view)
    screen.layoutView = view

    // show compares the tag stored under R.id.add_button with the requested id to find the child
    // to reveal.
    view.visibility = View.GONE
    (view).setTag(R.id.add_button, screen.id)
  }

  private var actualSheetId: String? = null

  fun show(sheetId: String) {
    // Calls made during an animation are dropped, not queued.
    if (isAnimationRunning) return
    actualSheetId = sheetId

    bottomSheetLayout.apply {
      for (i in 0 until childCount) {
        val child: View? = getChildAt(i)
        if (child != null) {
          // The chosen sheet becomes INVISIBLE rather than VISIBLE. It is then laid out and
          // measured, and animateShow can read its height before making it visible.
          if (child.getTag(R.id.add_button) != sheetId)
            child.visibility = View.GONE
          else child.visibility = View.INVISIBLE
        }
      }
    }

    animateShow()
  }

  fun showOrHide(screenId: String, onStateUpdate: (() -> Unit)? = null) {
    // The toggle depends on whether any sheet is shown, not on screenId. Calling it with another
    // id while a sheet is open hides that sheet.
    if (isShown()) hide(onStateUpdate)
    else show(screenId)
  }

  fun hide(onStateUpdate: (() -> Unit)? = null) {
    if (isAnimationRunning) return

    animateHide()

    // Children are hidden and the id is cleared after 200 ms, which is longer than the 90 ms hide
    // animation, so the sheet stays drawn while it slides out. onStateUpdate runs last.
    runDelayed(200) {
      actualSheetId = null
      bottomSheetLayout.apply {
        for (i in 0 until childCount) {
          val child: View? = getChildAt(i)
          if (child != null) {
            child.visibility = View.GONE
          }
        }
      }
      onStateUpdate?.invoke()
    }
  }

  fun getActualSheet(): BottomSheet? {
    return actualSheetId?.let { sheets[it] }
  }

  private fun animateShow() {
    update()

    val actualView = getActualSheet()
    val height = actualView?.height ?: 0f
    // Sheet not measured yet, retry on the next tick
    if (height == 0f) {
      runDelayed(1) {
        animateShow()
      }
      return
    }

    getActualSheet()?.layoutView?.isVisible = true

    // The container starts pushed down by the full sheet height and decelerates to 0. The reported
    // height is height - value; with height 400 and value 100 it is 300.
    val animator = ValueAnimator.ofFloat(height, 0f).apply {
      duration = 160
      interpolator = DecelerateInterpolator()
    }

    animator.addUpdateListener { animation ->
      val value = animation.animatedValue as Float
      bottomSheetLayout.translationY = value
      onStateChanged?.invoke(false, (height - value).toInt())
    }

    // The first listener sets the flag when the animation starts. The second listener clears it
    // 100 ms after the animation ends.
    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator) {
        isAnimationRunning = true
      }

      override fun onAnimationEnd(animator: Animator) {}
      override fun onAnimationCancel(animator: Animator) {}
      override fun onAnimationRepeat(animator: Animator) {}
    })
    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator) {}
      override fun onAnimationCancel(animator: Animator) {}
      override fun onAnimationEnd(animator: Animator) {
        runDelayed(100) {
          isAnimationRunning = false
        }
        update()
      }

      override fun onAnimationRepeat(animator: Animator) {}
    })

    animator.start()
    // onShow runs right after start, while the sheet is still sliding in.
    getActualSheet()?.onShow()
  }

  private fun animateHide() {
    val actualView = actualSheetId?.let { sheets[it] }
    val height = actualView?.height ?: 0f

    // This mirrors show: translation goes from 0 to the sheet height on an accelerating curve, so
    // the reported height falls to 0. With no sheet shown, both ends are 0.
    val animator =
      ValueAnimator.ofFloat(0f, height).apply {
        duration = 90
        interpolator = AccelerateInterpolator()
      }

    animator.addUpdateListener { animation ->
      val value = animation.animatedValue as Float
      bottomSheetLayout.translationY = value
      onStateChanged?.invoke(false, (height - value).toInt())
    }

    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator) {
        isAnimationRunning = true
      }

      override fun onAnimationEnd(animator: Animator) {}
      override fun onAnimationCancel(animator: Animator) {}
      override fun onAnimationRepeat(animator: Animator) {}
    })
    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animator: Animator) {}
      override fun onAnimationCancel(animator: Animator) {}
      override fun onAnimationEnd(animator: Animator) {
        runDelayed(100) {
          isAnimationRunning = false
        }
      }

      override fun onAnimationRepeat(animator: Animator) {}
    })

    animator.start()
    // actualSheetId is still set at this point, because hide clears it only after 200 ms.
    getActualSheet()?.onHide()
  }

  fun update() {
    if (isAnimationRunning) return
    // Reports 0 when no sheet is shown.
    onStateChanged?.invoke(false, getActualSheet()?.height?.toInt() ?: 0)
  }

  fun isShown(): Boolean {
    return actualSheetId != null
  }
}
