package ydzw.vpn.client.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 状态指示灯：一个圆点，颜色由 setColor 给出；pulse 为 true 时呼吸闪烁。
 */
class StatusLightView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pulseAnim: ValueAnimator? = null

    fun setColor(color: Int, pulse: Boolean) {
        paint.color = color
        pulseAnim?.cancel()
        pulseAnim = null
        alpha = 1f
        if (pulse) {
            pulseAnim = ValueAnimator.ofFloat(1f, 0.35f).apply {
                duration = 900
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { alpha = it.animatedValue as Float }
                start()
            }
        }
        invalidate()
    }

    override fun onDetachedFromWindow() {
        pulseAnim?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
    }
}
