/*
 * Draws a loading indicator: a bold title centred with a cycling dot suffix, and below the middle
 * a horizontal bar whose fill and percentage label follow mCurrentProgress. show() starts a linear
 * climb toward 95, and hide() runs the finish path, which eases to 95 if needed and then fades the
 * view while filling 95 to 100, after which doEnd hides and resets it. mProgressStatus,
 * mCurrentProgress and mAnimator are shared by these steps, and the status must read FINISH when
 * the finish set ends for the view to go GONE. A main-looper handler cycles the dots while the
 * view is attached, and onSizeChanged scales the animation durations by the bar's share of the
 * screen width.
 */
package com.cloud.baobabsland.webview.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.cloud.baobabsland.R

class WebViewProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Durations are in milliseconds and sizes in dp; the last three are the values mProgressStatus
     * takes.
     */
    companion object {
        private const val MAX_UNIFORM_SPEED_DURATION = 10000
        private const val MAX_DECELERATE_SPEED_DURATION = 450
        private const val DO_END_ALPHA_DURATION = 230
        private const val DO_END_PROGRESS_DURATION = 200
        private const val WEB_PROGRESS_DEFAULT_HEIGHT = 3
        private const val PROGRESS_TEXT_SIZE = 18
        private const val PROGRESS_SIZE = 10
        private const val PROGRESS_DEFAULT_GAP = 3 //dp
        private const val WEB_PROGRESS_COLOR = "#2483D9"
        private const val WEB_DEFAULT_HINT_COLOR = "#E0E0E0"
        private const val PROGRESS_TEXT_COLOR = "#191F2B"
        private const val PROGRESS_COLOR = "#A3A3A3"
        private const val PROGRESS_DEFAULT_WIDTH = 167 //dp
        private const val UN_START = 0
        private const val STARTED = 1
        private const val FINISH = 2
    }

    /**
     * Duration of a full sweep, scaled down in onSizeChanged by bar width over screen width; until
     * that runs, the unscaled defaults apply.
     */
    private var mCurrentMaxUniformDuration = MAX_UNIFORM_SPEED_DURATION
    private var mCurrentMaxDecelerateDuration =
        MAX_DECELERATE_SPEED_DURATION

    /**
     * Vertical distance from the view's middle to the top of the bar, also used by onMeasure to
     * size wrap_content height.
     */
    private val mTitleProgressDefaultGap = dip2px( 24f)
    private var mProgressPaint: Paint? = null
    private var mProgressHintPaint: Paint? = null
    private var mLeftTextPaint: Paint? = null
    private var mRightTextPaint: Paint? = null
    private var mProgressRightPaint: Paint? = null
    private var mLeftTextWidth = 0f
    private var mLeftTextHeight = 0f
    private var mRightTextWidth = 0f
    private var mProgressTitle = ""
    /**
     * Horizontal space between the bar's right end and its percentage label; overwritten from
     * attributes in init.
     */
    private var mProgressGap: Int = dip2px(PROGRESS_DEFAULT_GAP.toFloat())
    private var mAnimator: Animator? = null
    private var mProgressWidth = 0
    private var mProgressHeight = 0
    /**
     * Holds UN_START, STARTED or FINISH; hide relies on FINISH still being set when the finish set
     * ends.
     */
    private var mProgressStatus = 0
    /**
     * Set by show and cleared by setFinish; only setWebViewProgress reads it.
     */
    private var isShow = false
    /**
     * Fill level from 0 to 100, written by the animators through mAnimatorUpdateListener and reset
     * by show and doEnd.
     */
    private var mCurrentProgress = 0f
    private var dotStr=""
    private var mHandler:Handler?=null

    /**
     * Shared by every progress ValueAnimator but not the alpha one, so dispatchDraw always paints
     * the latest animated value.
     */
    private val mAnimatorUpdateListener =
        ValueAnimator.AnimatorUpdateListener { animation ->
            mCurrentProgress = animation.animatedValue as Float
            invalidate()
        }
    /**
     * Attached only to the finish set in startAnim, so doEnd runs when that set ends, and also
     * when it is cancelled, since Android calls onAnimationEnd after a cancel.
     */
    private val mAnimatorListenerAdapter = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            doEnd()
        }
    }
    private val mDotAnimRunnable=object:Runnable{
        override fun run() {
            // Reschedules itself before updating, so the dots cycle "", ".", "..", "..." every 500
            // ms until the callbacks are removed on detach, and redraws the view each time.
            mHandler!!.postDelayed(this,500)
            dotStr = when {
                dotStr.isEmpty() -> {
                    "."
                }
                dotStr.length==1 -> {
                    ".."
                }
                dotStr.length==2 -> {
                    "..."
                }
                else -> {
                    ""
                }
            }
            invalidate()
        }
    }

    init {
        init(context, attrs)
    }
    private fun init(context: Context, attrs: AttributeSet?) {
        val styledAttributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.WebViewProgress
        )
        // Unset attributes fall back to dp defaults converted to pixels, e.g. 3 dp at density 3
        // gives 9 + 0.5, truncated to 9 px.
        mProgressHeight = styledAttributes.getDimensionPixelSize(R.styleable.WebViewProgress_progressHeight,dip2px(
            WEB_PROGRESS_DEFAULT_HEIGHT.toFloat()))
        mProgressWidth = styledAttributes.getDimensionPixelSize(R.styleable.WebViewProgress_progressWidth,dip2px(PROGRESS_DEFAULT_WIDTH.toFloat()))
        mProgressGap = styledAttributes.getDimensionPixelSize(R.styleable.WebViewProgress_progressGap,dip2px(PROGRESS_DEFAULT_GAP.toFloat()))
        // An absent title becomes an empty string, which measures as zero width below.
        mProgressTitle = styledAttributes.getString(R.styleable.WebViewProgress_progressTitle) ?: ""
        val progressTitleColor = styledAttributes.getColor(R.styleable.WebViewProgress_progressTitleColor,Color.parseColor(PROGRESS_TEXT_COLOR))
        val progressColor = styledAttributes.getColor(R.styleable.WebViewProgress_progressColor,Color.parseColor(WEB_PROGRESS_COLOR))
        val progressHintColor = styledAttributes.getColor(R.styleable.WebViewProgress_progressHintColor,Color.parseColor(WEB_DEFAULT_HINT_COLOR))

        // init progress loading
        mProgressPaint = Paint()
        mProgressPaint!!.isAntiAlias = true
        mProgressPaint!!.color = progressColor
        mProgressPaint!!.isDither = true
        mProgressPaint!!.strokeCap = Paint.Cap.SQUARE

        // init default progress hint bottom bar
        mProgressHintPaint = Paint()
        mProgressHintPaint!!.isAntiAlias = true
        mProgressHintPaint!!.color = progressHintColor
        mProgressHintPaint!!.isDither = true
        mProgressHintPaint!!.strokeCap = Paint.Cap.SQUARE

        // init left title paint
        mLeftTextPaint = Paint()
        mLeftTextPaint!!.isAntiAlias = true
        mLeftTextPaint!!.color = progressTitleColor
        mLeftTextPaint!!.typeface = Typeface.DEFAULT_BOLD
        mLeftTextPaint!!.textSize = dip2sp(PROGRESS_TEXT_SIZE.toFloat()).toFloat()

        // init  left title real width
        val rect = Rect()
        // The title is measured once here; its width and height centre it in dispatchDraw, and
        // nothing in this class changes mProgressTitle afterwards.
        mLeftTextPaint!!.getTextBounds(mProgressTitle, 0, mProgressTitle.length, rect)
        mLeftTextWidth = rect.width().toFloat()
        mLeftTextHeight = rect.height().toFloat()

        // init right title paint
        mRightTextPaint = Paint()
        mRightTextPaint!!.isAntiAlias = true
        mRightTextPaint!!.color = progressTitleColor
        mRightTextPaint!!.typeface = Typeface.DEFAULT_BOLD
        mRightTextPaint!!.textSize = dip2sp(PROGRESS_TEXT_SIZE.toFloat()).toFloat()
        // Reserving the width of the longest suffix keeps the title from shifting as the dots grow
        // and shrink.
        mRightTextWidth = mRightTextPaint!!.measureText("...")

        // init right progress paint
        mProgressRightPaint = Paint()
        mProgressRightPaint!!.isAntiAlias = true
        mProgressRightPaint!!.color = Color.parseColor(PROGRESS_COLOR)
        mProgressRightPaint!!.textSize = dip2sp(PROGRESS_SIZE.toFloat()).toFloat()
        // Created here, before any attach, so onAttachedToWindow can post the dot loop to it.
        mHandler= Handler(context.mainLooper)
        styledAttributes.recycle()
    }

    /**
     * Must run after startAnim, which sets STARTED, so that doEnd later sees FINISH and hides the
     * view.
     */
    private fun setFinish() {
        isShow = false
        mProgressStatus =FINISH
    }

    private fun startAnim(isFinished: Boolean) {
        val targetProgress: Float = if (isFinished) {
            100f
        } else {
            95f
        }
        // Cancelling a running finish set fires its end listener, so doEnd may hide and reset the
        // view before the lines below make it visible again.
        if (mAnimator != null && mAnimator!!.isStarted) {
            mAnimator!!.cancel()
        }


        if (this.visibility == GONE) {
            this.visibility = VISIBLE
        }
        // A zero start is lifted just above zero; the label still reads 0% because the value is
        // truncated when drawn.
        if (mCurrentProgress == 0f) {
            mCurrentProgress = 0.00000001f
        }
        this.alpha = 1f
        if (!isFinished) {
            val uniformAnimator =
                ValueAnimator.ofFloat(mCurrentProgress, targetProgress)
            // Remaining fraction less 5%: from 0 this is 0.95, so at the full 10000 ms the climb
            // to 95 takes 9500 ms; from 50 it is 0.45 and 4500 ms.
            val percent =
                1 - mCurrentProgress / 100 - 0.05f
            uniformAnimator.interpolator = LinearInterpolator()
            uniformAnimator.duration =
                (mCurrentMaxUniformDuration * percent).toLong()
            uniformAnimator.addUpdateListener(mAnimatorUpdateListener)
            uniformAnimator.start()
            mAnimator = uniformAnimator
        } else {
            val decelerateAnimator: ValueAnimator?
            val currentProgress = mCurrentProgress
            // At or past 95 there is nothing to ease, so only the fade and final fill run.
            if (currentProgress < 95f) {
                decelerateAnimator =
                    ValueAnimator.ofFloat(currentProgress, 95f)
                // From 50 with the 450 ms maximum, 0.45 × 450 gives 202 ms of easing up to 95.
                val percent =
                    1 - mCurrentProgress / 100f - 0.05f
                decelerateAnimator.duration =
                    (mCurrentMaxDecelerateDuration * percent).toLong()
                decelerateAnimator.interpolator = DecelerateInterpolator()
                decelerateAnimator.addUpdateListener(mAnimatorUpdateListener)
            } else {
                decelerateAnimator = null
            }
            // The fade and the 95 to 100 fill play together; the fill ends at exactly 100f, which
            // doEnd checks before hiding.
            val alphaAnimator =
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
            alphaAnimator.duration = DO_END_ALPHA_DURATION.toLong()
            val doEndProgressAnimator = ValueAnimator.ofFloat(
                95f, 100f
            )
            doEndProgressAnimator.duration =
                DO_END_PROGRESS_DURATION.toLong()
            doEndProgressAnimator.addUpdateListener(mAnimatorUpdateListener)
            val doEndAnimator = AnimatorSet()
            doEndAnimator.playTogether(
                alphaAnimator,
                doEndProgressAnimator
            )
            val animatorSet: AnimatorSet
            if (decelerateAnimator != null) {
                animatorSet = AnimatorSet()
                // Eases to 95 first, then runs the fade and final fill.
                animatorSet.play(doEndAnimator).after(decelerateAnimator)
            } else {
                animatorSet = doEndAnimator
            }
            animatorSet.addListener(mAnimatorListenerAdapter)
            animatorSet.start()
            mAnimator = animatorSet
        }
        // Both paths mark STARTED; hide overwrites this with FINISH right after.
        mProgressStatus = STARTED
    }

    /**
     * Hides and resets only when a hide finished the bar at 100; otherwise visibility is left as
     * is, and the status returns to UN_START either way.
     */
    private fun doEnd() {
        if (mProgressStatus == FINISH && mCurrentProgress == 100f) {
            this.visibility = GONE
            mCurrentProgress = 0f
            this.alpha = 1f
        }
        mProgressStatus = UN_START
    }
    /**
     * Rounds to nearest: 3 dp at density 2.75 is 8.25 + 0.5, truncated to 8 px.
     */
    private fun dip2px(dpValue: Float): Int {
        val scale = getContext().resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Converts with the DIP unit and truncates, so text size follows density only: 18 at density 3
     * gives 54.
     */
    private fun dip2sp(dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal,
            getContext().resources.displayMetrics
        ).toInt()
    }

    /**
     * A value of 100 before anything has started hides the view at once; 95 or more otherwise
     * starts the finish animation.
     */
    private fun setProgress(progress: Float) {

        if (mProgressStatus == UN_START && progress == 100f) {
            this.visibility = GONE
            return
        }
        // below 95% the running animation continues
        if (progress<95f) return

        // A finish already pending is not restarted.
        if (mProgressStatus == FINISH) return
        startAnim(true)
    }

    /**
     * Values 0 to 94 only show the bar the first time; anything else, negatives included, goes
     * through setProgress and then setFinish, in that order so FINISH is what remains.
     */
    private fun setWebViewProgress(newProgress: Int) {
        if (newProgress >= 0 && newProgress < 95) {
            if (!isShow) {
                show()
            } else {
                setProgress(newProgress.toFloat())
            }
        } else {
            setProgress(newProgress.toFloat())
            setFinish()
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        // A wrap_content width is capped at the screen width; other modes take the spec size as
        // given.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpecSize = Math.min(
                widthSpecSize,
                getContext().resources.displayMetrics.widthPixels
            )
        }
        // With a 24 dp gap and a 3 dp bar at density 3 this is 2 × (72 + 9) = 162 px, which puts
        // the bar bottom at 81 + 72 + 9 = 162, the bottom edge.
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            // With wrap_content the view is tall enough for the bar drawn the title gap below its
            // middle.
            heightSpecSize = Math.min(heightSpecSize, 2 * (mTitleProgressDefaultGap + mProgressHeight))
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawing waits until init has created all five paints.
        if (mLeftTextPaint != null && mRightTextPaint != null && mProgressPaint != null && mProgressHintPaint != null && mProgressRightPaint != null) {
            val width = this.width
            val height = this.height
            // Centres the title plus the reserved suffix width: width 1080, title 300 and suffix
            // 60 give 360.
            val paddingLeft = (width - mLeftTextWidth - mRightTextWidth) / 2
            // turn to baseline
            val titleBaseLine = (height - mLeftTextHeight) / 2.0f
            // left title
            canvas.drawText(mProgressTitle, paddingLeft, titleBaseLine, mLeftTextPaint!!)
            // Equals paddingLeft + mLeftTextWidth, 660 in the example above, so the dots follow
            // the title directly.
            val rightTextPaddingLeft = (width + mLeftTextWidth - mRightTextWidth) / 2
            // right text
            canvas.drawText(dotStr, rightTextPaddingLeft, titleBaseLine, mRightTextPaint!!)
            // A fixed two-digit label width keeps the bar from moving as the number changes; the
            // fill spans mCurrentProgress/100 of the bar, so 50 on a 501 px bar ends 250.5 px
            // right of progressLeft, and the label sits mProgressGap past the full bar with its
            // baseline on the bar bottom, truncated so 94.9 reads 94%.
            val rightTextWidth = mProgressRightPaint!!.measureText("xx%")
            // progress left location: centres the bar together with the room reserved for its
            // "xx%" label.
            val progressLeft = (width - mProgressWidth - rightTextWidth) / 2
            // progress right location
            val progressRight =
                progressLeft + mCurrentProgress / 100 * mProgressWidth
            // progress top position
            val progressTop = height / 2.0f + mTitleProgressDefaultGap
            // progress bottom position
            val progressBottom = height / 2.0f + mProgressHeight + mTitleProgressDefaultGap
            // ensure hint bar draw first
            canvas.drawRect(
                progressLeft,
                progressTop,
                progressLeft + mProgressWidth,
                progressBottom,
                mProgressHintPaint!!
            )
            // draw progress
            canvas.drawRect(progressLeft, progressTop, progressRight, progressBottom, mProgressPaint!!)

            // draw progress text
            // progress text baseline
            val progressTextBaseLine =
                height / 2.0f + mProgressHeight + mTitleProgressDefaultGap
            // right: PROGRESS ITEM
            canvas.drawText(
                ((mCurrentProgress).toInt().toString() + "%"),
                progressLeft + mProgressWidth + mProgressGap,
                progressTextBaseLine, mProgressRightPaint!!
            )
        }
    }




    /**
     * Scales by bar width over screen width and ignores the new view size: a 501 px bar on a 1080
     * px screen gives rate 0.464, so 4638 ms and 208 ms; bars at least screen wide keep the
     * maxima.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val screenWidth = getContext().resources.displayMetrics.widthPixels
        if (mProgressWidth >= screenWidth) {
            mCurrentMaxDecelerateDuration = MAX_DECELERATE_SPEED_DURATION
            mCurrentMaxUniformDuration = MAX_UNIFORM_SPEED_DURATION
        } else {
            val rate = mProgressWidth.toFloat() / screenWidth
            mCurrentMaxUniformDuration = (MAX_UNIFORM_SPEED_DURATION * rate).toInt()
            mCurrentMaxDecelerateDuration = (MAX_DECELERATE_SPEED_DURATION * rate).toInt()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The dot loop runs while the view is attached and stops in onDetachedFromWindow.
        mHandler?.post(mDotAnimRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling the finish set here also runs doEnd; mAnimator is cleared only when it was
        // running.
        if (mAnimator != null && mAnimator!!.isStarted) {
            mAnimator!!.cancel()
            mAnimator = null
        }
        // Stops the dot loop, which would otherwise keep reposting itself every 500 ms.
        mHandler?.removeCallbacks(mDotAnimRunnable)
    }


    // set progress
    fun setProgress(newProgress: Int) {
            // Goes to the float overload without setFinish, so when a finish animation started
            // from here ends, doEnd does not set the view GONE.
            setProgress(newProgress.toFloat())
    }
    // show the bar and start the loading animation
    fun show() {
        // Progress is reset to zero, so calling show during a climb restarts it from 0.
        isShow = true
        visibility = VISIBLE
        mCurrentProgress = 0f
        startAnim(false)
    }
    // hide progress bar
    fun hide(){
        // Takes the finishing path so the status ends as FINISH and the view goes GONE after the
        // fade; if nothing has started, it is hidden at once.
        setWebViewProgress(100)
    }
}
