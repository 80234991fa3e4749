/*
 * A vertically scrolling wheel picker that draws a list of formatted items, with the selected one
 * on the centre row and the others fading, tilting and optionally sliding sideways as they move
 * away from it. Touch drags move a single scroll position, totalMoveY; computeSnap turns that
 * position into a selected index plus a leftover pixel offset, and onDraw paints rows from those
 * two values. On release, a tap selects the touched row, a fast swipe starts an OverScroller fling
 * that computeScroll follows, and a slow release animates straight to the nearest row. The
 * listener is notified once a snap animation ends or a selection is set without animation.
 */
package com.talnevel.welriren.widget.wheel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.annotation.ColorInt
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import android.widget.OverScroller

import com.talnevel.welriren.R

/**
 * Item i sits exactly on the centre row when totalMoveY equals -i * itemHeight, so scrolling
 * further down the list makes totalMoveY more negative.
 */
class WheelView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    companion object {
        private val DEFAULT_ITEM_TEXT_SIZE = 14
        private val DEFAULT_SHOW_COUNT = 5
        private val DEFAULT_ITEM_SPACE = 32
        private val DEFAULT_WHEEL_ROTATION = 45f
    }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val camera = Camera()
    private val matrix = Matrix()
    private var items: List<Formattable> = ArrayList()
    private var itemTextColor = Color.BLACK
    private var onSelectedListener: OnSelectedListener? = null

    private var showCount = DEFAULT_SHOW_COUNT
    /**
     * Always showCount + 2, one extra row above and one below the visible area, so partly scrolled
     * rows are drawn at both edges; updateMetrics keeps this in step.
     */
    private var visibleItemCount = DEFAULT_SHOW_COUNT + 2

    /**
     * 选项的布局边界
     */
    private var itemBounds: Array<Rect?> = arrayOf()
    /**
     * Copies of itemBounds shifted by the current snap offset during onDraw; selectAtPoint
     * hit-tests against whatever these held at the last draw.
     */
    private var drawBounds: Array<Rect?> = arrayOf()
    private var averageTextWidth = 0f

    private var baselineOffset = 0f
    private var itemHeight = 0
    /**
     * Scroll position in pixels, zero with item 0 centred and negative further down the list.
     */
    private var totalMoveY = 0
    /**
     * Signed pixel gap between -selectedIndex * itemHeight and totalMoveY, as set by computeSnap;
     * onDraw shifts every row by its negation.
     */
    private var snapOffset = 0
    private var lastTouchY = 0f
    private var lastTouchX = 0f
    /**
     * Set on ACTION_DOWN and cleared to 0 by any move with a non-zero delta, so only a press
     * released within tapTimeout without moving counts as a tap.
     */
    private var lastTouchTime = 0L
    private val tapTimeout = 1000L
    private val touchArea = RectF()

    private var selectedIndex = 0
    private var animator: ValueAnimator? = null
    private var animating = false
    /**
     * Set just before a running animator is cancelled so the onAnimationEnd that follows does not
     * report a selection.
     */
    private var skipSelectionNotify = false

    private lateinit var scroller: OverScroller
    /**
     * Non-zero only after a fling starts; computeScroll reads it once the scroller finishes to
     * snap in the fling's direction.
     */
    private var pendingDirection = 0
    /**
     * Output of computeSnap: index 0 is the snapped item index, index 1 the matching snap offset.
     */
    private val snapResult = IntArray(2)
    private var minimumVelocity = 0
    private var maximumVelocity = 0
    private var touchSlop = 0

    private var velocityUnits = 600
    private var velocityTracker: VelocityTracker? = null

    // 文字大小
    private var textSize = 0f
    // 横向偏移量 负值向左，正值向右
    private var totalOffsetX = 0
    // 行间距
    private var itemVerticalSpace = 0
    // X轴旋转角度
    private var wheelRotationX = 0f

    init {
        scroller = OverScroller(context)
        val configuration = ViewConfiguration.get(context)
        minimumVelocity = configuration.scaledMinimumFlingVelocity
        maximumVelocity = configuration.scaledMaximumFlingVelocity
        touchSlop = configuration.scaledTouchSlop

        // Attributes are read by position in R.styleable.WheelView, so the index order there must
        // match these reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WheelView, defStyleAttr, 0)
        val defTextPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ITEM_TEXT_SIZE.toFloat(), resources.displayMetrics)

        itemTextColor = typedArray.getColor(3, 0xff333333.toInt())
        textSize = typedArray.getDimension(4, defTextPixelSize)
        showCount = typedArray.getInt(2, DEFAULT_SHOW_COUNT)

        totalOffsetX = typedArray.getDimensionPixelSize(5, 0)
        itemVerticalSpace = typedArray.getDimensionPixelSize(0, DEFAULT_ITEM_SPACE)

        wheelRotationX = typedArray.getFloat(1, DEFAULT_WHEEL_ROTATION)
        velocityUnits = typedArray.getInteger(6, 600)
        // Negative values are made positive because VelocityTracker takes this as its time unit in
        // milliseconds.
        if (velocityUnits < 0) {
            velocityUnits = Math.abs(velocityUnits)
        }
        typedArray.recycle()

        // Must run before the first measure, since it sizes the bounds arrays that onMeasure
        // fills.
        updateMetrics()

        // Fifty generated items give the layout preview something to draw.
        if (isInEditMode) {
            val items = Array<Formattable>(50) {
                return@Array WheelItem(if (it < 10) "菜单选项0$it" else "菜单选项$it")
            }
            setItems(items.asList())
        }
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        updateMetrics()
        requestLayout()
    }

    fun setTextColor(@ColorInt color: Int) {
        this.itemTextColor = color
        this.textPaint.color = color
        invalidate()
    }

    fun setShowCount(showCount: Int) {
        this.showCount = showCount
        updateMetrics()
        requestLayout()
    }

    fun setTotalOffsetX(totalOffset: Int) {
        this.totalOffsetX = totalOffset
        invalidate()
    }

    fun setItemVerticalSpace(itemVerticalSpace: Int) {
        this.itemVerticalSpace = itemVerticalSpace
        updateMetrics()
        requestLayout()
    }

    fun setVelocityUnits(velocityUnits: Int) {
        this.velocityUnits = Math.abs(velocityUnits)
    }

    /**
     * Row i's layout top is (i - 1) * itemHeight, starting one row above the view; e.g. with
     * itemHeight 40 and showCount 5 the seven rows start at -40, 0, …, 200, and the height is
     * forced to 200 whatever the parent asks for.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 提前计算好每个选项的边界
        var top = -itemHeight
        for (i in 0 until visibleItemCount) {
            itemBounds[i]?.set(0, top, 0, top + itemHeight)
            top += itemHeight
        }

        val finalMeasureHeight = itemHeight * showCount
        val finalHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalMeasureHeight, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }

    /**
     * The gesture is consumed in every non-empty case, and a press stops any fling or snap
     * animation without notifying, so the wheel stays where the finger caught it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isEmpty()) {
            return super.onTouchEvent(event)
        }

        initVelocityTrackerIfNotExists()
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                velocityTracker?.clear()
                pendingDirection = 0
                scroller.forceFinished(true)
                animator?.let {
                    if (it.isRunning) {
                        skipSelectionNotify = true
                        it.cancel()
                    }
                }

                lastTouchX = event.x
                lastTouchY = event.y
                lastTouchTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                val x = event.x
                val y = event.y
                val deltaY = (y - lastTouchY).toInt()
                if (deltaY == 0) {
                    return true
                }

                lastTouchTime = 0L
                // Gives -1 or +1; moving the finger down is positive and scrolls toward lower
                // indices.
                val direction = deltaY / Math.abs(deltaY)

                // Moves outside the view's own rectangle are ignored and do not update the last
                // touch point.
                touchArea.set(0f, 0f, width.toFloat(), height.toFloat())
                if (touchArea.contains(x, y)) {
                    lastTouchX = x
                    lastTouchY = y
                    moveTo(totalMoveY + deltaY, direction)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (System.currentTimeMillis() - lastTouchTime <= tapTimeout) {
                    selectAtPoint(event.x, event.y)
                } else {
                    velocityTracker?.computeCurrentVelocity(velocityUnits, maximumVelocity.toFloat())
                    val yVelocity = velocityTracker?.yVelocity
                    recycleVelocityTracker()

                    // Velocity is measured in pixels per velocityUnits milliseconds and then
                    // compared with the system minimum fling velocity.
                    val dir = if (yVelocity == 0f) 0 else (if (yVelocity!! < 0) -1 else 1)
                    if (Math.abs(yVelocity) >= minimumVelocity) {
                        pendingDirection = dir
                        // The fling may travel half a screen of rows past either end of the list;
                        // snapping afterwards clamps the index into range.
                        val maxY = 1 * (getItemCount() + showCount / 2) * itemHeight
                        val minY = 1 * (showCount / 2) * itemHeight
                        scroller.fling(0, totalMoveY, 0, yVelocity.toInt(), 0, 0, -maxY, minY, 0, 0)
                        invalidate()
                    } else {
                        // A slow release snaps in the direction of the final velocity and animates
                        // from the current position to the snapped row.
                        computeSnap(totalMoveY, dir)
                        selectedIndex = snapResult[0]
                        snapOffset = snapResult[1]
                        animateTo(totalMoveY, -selectedIndex * itemHeight)
                    }
                }
            }
        }

        return true
    }

    private fun isEmpty(): Boolean {
        return getItemCount() == 0
    }

    private fun getItem(index: Int): Formattable? {
        if (isEmpty() || index < 0 || index >= getItemCount()) return null
        return items[index]
    }

    private fun getItemCount(): Int {
        return items.size
    }

    fun setOnSelectedListener(listener: OnSelectedListener) {
        this.onSelectedListener = listener
    }

    /**
     * If the old selection falls outside the new list, it moves to the last item (or 0 when empty)
     * with no offset; the average text width is recomputed only for a non-empty list.
     */
    fun setItems(newItems: List<Formattable>) {
        items = newItems
        if (selectedIndex >= getItemCount()) {
            selectedIndex = Math.max(getItemCount() - 1, 0)
            totalMoveY = -itemHeight * selectedIndex
            snapOffset = 0
        }
        if (!isEmpty()) {
            averageTextWidth = computeAverageTextWidth()
            invalidate()
        }
    }

    fun getItemHeight(): Int {
        return itemHeight
    }

    fun getShowCount(): Int {
        return showCount
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun setSelectedIndex(index: Int) {
        selectIndex(index, true)
    }

    fun setWheelRotationX(wheelRotationX: Float) {
        if (this.wheelRotationX != wheelRotationX) {
            this.wheelRotationX = wheelRotationX
            invalidate()
        }
    }

    /**
     * Throws for any index outside the list, including every index when it is empty; the animated
     * path updates selectedIndex through moveTo frames and notifies when the animation ends.
     */
    fun selectIndex(index: Int, animated: Boolean) {
        if (index < 0 || index >= getItemCount()) {
            throw IndexOutOfBoundsException("Out of array bounds.")
        }
        if (animated) {
            animateTo(totalMoveY, -itemHeight * index)
        } else {
            totalMoveY = -itemHeight * index
            selectedIndex = index
            snapOffset = 0
            invalidate()
            onSelectedListener?.onItemSelected(getContext(), selectedIndex)
        }
    }

    fun isAnimating(): Boolean {
        return animating
    }

    /**
     * Blank labels add nothing to the sum but still count in the divisor.
     */
    private fun computeAverageTextWidth(): Float {
        var sum = 0f
        for (item in items) {
            val label = item.format()
            if (label.isEmpty()) continue
            sum += textPaint.measureText(label)
        }
        return sum / getItemCount()
    }

    /**
     * Walks the drawn rows from the one visibleItemCount / 2 above the selection, so the hit row's
     * position maps back to an item index; rows beyond the list ends are ignored.
     */
    private fun selectAtPoint(x: Float, y: Float) {
        val halfCount = visibleItemCount / 2
        var index = selectedIndex - halfCount
        var found = false
        for (i in 0 until visibleItemCount) {
            touchArea.set(drawBounds[i]!!)
            if (touchArea.contains(x, y)) {
                found = true
                break
            }
            index++
        }

        if (found && index >= 0 && index < getItemCount()) {
            setSelectedIndex(index)
        }
    }

    /**
     * Takes a sequence of scroll positions to pass through; if there is no distance to cover, the
     * listener is told at once about the current selection instead of animating.
     */
    private fun animateTo(vararg values: Int) {
        if (allValuesEqual(*values)) {
            onSelectedListener?.onItemSelected(getContext(), selectedIndex)
            return
        }

        var totalDistance = 0
        for (i in values.indices) {
            if (i > 0) {
                totalDistance += Math.abs(values[i] - values[i - 1])
            }
        }
        if (totalDistance == 0) {
            onSelectedListener?.onItemSelected(getContext(), selectedIndex)
            return
        }

        ensureAnimator()
        animator?.let {
            if (it.isRunning) {
                skipSelectionNotify = true
                it.cancel()
            }
        }

        animator?.setIntValues(*values)
        // Duration in milliseconds starts equal to the pixel distance.
        animator?.duration = clampDuration(totalDistance).toLong()
        animator?.start()
    }

    private fun allValuesEqual(vararg values: Int): Boolean {
        if (values.size < 2) return true
        val first = values[0]
        for (value in values) {
            if (first != value) return false
        }
        return true
    }

    /**
     * Halves until the value is at most 1200, e.g. 3000 becomes 1500 and then 750.
     */
    private fun clampDuration(duration: Int): Int {
        var finalDuration = duration
        while (finalDuration > 1200) {
            finalDuration /= 2
        }
        return finalDuration
    }

    private fun ensureAnimator() {
        if (animator == null) {
            animator = ValueAnimator()
            // Each frame moves with direction 0, so the snap picks the nearest row and the frame
            // that lands exactly on a row sets the final selection.
            animator?.addUpdateListener { animation -> moveTo(animation.animatedValue as Int, 0) }
            animator?.interpolator = LinearInterpolator()
            animator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }

                // ValueAnimator also calls onAnimationEnd after cancel, which is why a cancelled
                // animation must set skipSelectionNotify first.
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                    if (skipSelectionNotify) {
                        skipSelectionNotify = false
                    } else {
                        onSelectedListener?.onItemSelected(getContext(), selectedIndex)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    fun getTotalMoveY(): Int {
        return totalMoveY
    }

    private fun moveTo(y: Int, direction: Int) {
        computeSnap(y, direction)
        totalMoveY = y
        selectedIndex = snapResult[0]
        snapOffset = snapResult[1]
        invalidate()
    }

    /**
     * Dividing by -itemHeight gives the row at or above y, and the remainder keeps y's sign.
     * Example with itemHeight 40, y = -90, direction -1: index 2, offset -10; |offset| 10 reaches
     * itemHeight / 4 so index becomes 3, and the final offset is -120 + 90 = -30.
     */
    private fun computeSnap(y: Int, direction: Int) {
        var index: Int = y / (-itemHeight)
        var offset: Int = y % (-itemHeight)

        if (direction > 0 && offset != 0) {
            index += 1
            offset = itemHeight - Math.abs(offset)
        }
        if (direction < 0 && Math.abs(offset) >= (itemHeight / 4)) {
            index += 1
        }

        if (direction > 0 && (Math.abs(offset) >= (itemHeight / 4))) {
            index -= 1
        }

        // Clamping keeps the result inside the list, so scroll positions past either end still
        // snap to the first or last item.
        index = Math.min(Math.max(index, 0), getItemCount() - 1)
        offset = -itemHeight * index - y
        snapResult[0] = index
        snapResult[1] = offset
    }

    /**
     * While the scroller runs, each frame applies its position without a direction bias; once it
     * stops, a pending fling direction is used for a single snap animation.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            totalMoveY = scroller.currY
            moveTo(totalMoveY, 0)
            invalidate()
            return
        }

        if (pendingDirection != 0) {
            val direction = pendingDirection
            pendingDirection = 0
            computeSnap(totalMoveY, direction)
            selectedIndex = snapResult[0]
            snapOffset = snapResult[1]
            animateTo(totalMoveY, -selectedIndex * itemHeight)
        }
    }

    /**
     * With snapOffset 10 every row is drawn 10 px higher than its layout slot. Calling
     * computeScroll here keeps fling frames advancing from one draw to the next.
     */
    override fun onDraw(canvas: Canvas) {
        if (isEmpty()) {
            return
        }

        var index = selectedIndex - visibleItemCount / 2
        for (i in 0 until visibleItemCount) {
            drawBounds[i]?.set(itemBounds[i]!!)
            drawBounds[i]?.left = 0
            drawBounds[i]?.right = width
            if (index >= 0 && index < getItemCount()) {
                drawItem(canvas, drawBounds[i]!!, getItem(index), -snapOffset, textPaint)
            }
            index++
        }

        computeScroll()
    }

    private fun drawItem(canvas: Canvas, bounds: Rect, item: Formattable?, dy: Int, paint: TextPaint) {
        val text = item?.format() ?: ""
        val text1 = text
        var length = text1.length
        var start = 0
        var end = length - 1
        var flag = false
        // skip items whose text is blank
        while (start <= end) {
            val char = text1[if (!flag) start else end]
            val callback = if (char <= ' ') true else false

            if (!flag) {
                if (!callback) {
                    flag = true
                } else {
                    start++
                }
            } else {
                if (!callback) {
                    break
                }
                end--
            }
        }

        if (text1.subSequence(start, end + 1).toString().isEmpty()) {
            return
        }

        // Mutates the passed drawBounds entry, which selectAtPoint later reads.
        bounds.offset(0, dy)

        paint.alpha = computeAlpha(bounds)
        val offsetX = if (totalOffsetX == 0) 0f else computeOffsetX(totalOffsetX, bounds).toFloat()

        val textMeasureWidth = paint.measureText(text)
        // A positive horizontal offset right-aligns text on a column (width + averageTextWidth) /
        // 2, a negative one left-aligns it at (width - averageTextWidth) / 2, and zero centres
        // each label.
        val startX: Float = if (totalOffsetX > 0) {
            (width + averageTextWidth) / 2 - textMeasureWidth + offsetX
        } else if (totalOffsetX < 0) {
            (width - averageTextWidth) / 2 + offsetX
        } else {
            (width - textMeasureWidth) / 2 + offsetX
        }

        val itemCenterX = width / 2f
        val itemCenterY = bounds.exactCenterY()
        val baselineY = itemCenterY + baselineOffset
        matrix.reset()
        camera.save()

        // 设置X轴旋转角度
        camera.rotateX(computeRotation(bounds, wheelRotationX))
        camera.getMatrix(matrix)
        camera.restore()

        // Pre- and post-translation make the camera rotation pivot on the row's centre instead of
        // the canvas origin.
        matrix.preTranslate(-itemCenterX, -itemCenterY)
        matrix.postTranslate(itemCenterX, itemCenterY)

        // Skew direction follows the sign of the horizontal offset.
        if (totalOffsetX > 0) {
            matrix.postSkew(-computeSkew(bounds), 0f, (startX + textMeasureWidth) / 2, itemCenterY)
        } else if (totalOffsetX < 0) {
            matrix.postSkew(computeSkew(bounds), 0f, (startX + textMeasureWidth) / 2, itemCenterY)
        }

        canvas.save()
        canvas.concat(matrix)
        canvas.drawText(text, startX, baselineY, paint)
        canvas.restore()
    }

    /**
     * 越偏离中心线的项目 透明度越低 越趋近于中心线的项目 透明度越高
     */
    private fun computeAlpha(bounds: Rect): Int {
        val yDistance = Math.abs(height / 2 - bounds.centerY())
        // Alpha drops linearly with distance from the centre line; with showCount 5 a row two
        // heights away has factor 0.6 and alpha 102, and a hidden edge row three heights away has
        // alpha 25.
        val factor = yDistance * 0.6f / (itemHeight * (showCount / 2))
        return ((1 - factor) * 255).toInt()
    }

    /**
     * Signed: rows above the centre get positive angles, and a row showCount / 2 heights away gets
     * the full rotation.
     */
    private fun computeRotation(bounds: Rect, rotation: Float): Float {
        return rotation * (height / 2 - bounds.centerY()) * 1f / (itemHeight * (showCount / 2))
    }

    private fun computeSkew(bounds: Rect): Float {
        return 0.3f * (height / 2 - bounds.centerY()) * 1f / (itemHeight * (showCount / 2))
    }

    /**
     * Integer arithmetic; e.g. total 30, distance 80, itemHeight 40 and showCount 5 gives 30 * 80
     * / 80 = 30, and a centred row gets 0.
     */
    private fun computeOffsetX(total: Int, bounds: Rect): Int {
        return total * Math.abs(height / 2 - bounds.centerY()) * 1 / (itemHeight * (showCount / 2))
    }

    private fun initVelocityTrackerIfNotExists() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Row height is the drawn height of a fixed sample string plus the vertical spacing, and
     * baselineOffset places the font's ascent-to-descent box centred on a row's centre line.
     */
    private fun updateMetrics() {
        // 计算得到中心文字的Baseline偏移量
        textPaint.color = itemTextColor
        textPaint.textSize = textSize
        var fontMetrics = textPaint.fontMetrics
        var bounds = Rect()
        val sampleText = "菜单选项"
        textPaint.getTextBounds(sampleText, 0, sampleText.length, bounds)
        // 计算得到每项的总高度
        itemHeight = bounds.height() + itemVerticalSpace

        val top = (itemHeight - fontMetrics.bottom + fontMetrics.top) / 2
        baselineOffset = -itemHeight / 2f + top - fontMetrics.top

        // Forces an odd count of at least 5, e.g. 4 becomes 5 and 6 becomes 7, so one row sits
        // exactly on the centre line.
        if (showCount < 5) {
            showCount = 5
        }
        if (showCount % 2 == 0) {
            showCount += 1
        }
        visibleItemCount = showCount + 2

        // New Rect objects replace the old ones, so callers must request a layout for onMeasure to
        // fill them again.
        itemBounds = arrayOfNulls(visibleItemCount)
        drawBounds = arrayOfNulls(visibleItemCount)
        for (i in 0 until visibleItemCount) {
            itemBounds[i] = Rect()
            drawBounds[i] = Rect()
        }
    }

    interface OnSelectedListener {
        fun onItemSelected(context: Context, position: Int)
    }
}
