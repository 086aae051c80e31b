package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import br.com.pelretra.guardianrefactor.video.utils.enums.EventType
import java.util.EnumMap

internal class TimelineIconsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // Mapa que representa os eventos.
    private var events: EnumMap<EventType, Pair<String, TimelineEventTypePositions>?> = EnumMap(EventType::class.java)

    init {
        // Makes sure onDraw runs so the icons are painted.
        setWillNotDraw(false)
    }

    /**
     * Método executado sempre que a view seja criada pela primeira vez,
     * ou quando o método [invalidate] foi chamado.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Desenha os eventos de acordo com a posição definida.
        drawEvents(canvas)
    }

    /**
     * Método para atualizar os eventos no seu respectivo mapa.
     */
    fun setEventsIcons(updatedEvents: EnumMap<EventType, Pair<String, TimelineEventTypePositions>?>) {
        // Evita atualizar caso o novo mapa de sequências seja o mesmo.
        if (events == updatedEvents) {
            return
        }

        // Keeps a copy, so later changes to the caller's map only show up on the next call.
        events = updatedEvents.clone()
        invalidate()
    }

    /**
     * Método para desenhar os eventos no canvas.
     */
    private fun drawEvents(canvas: Canvas) {
        // Integer division: a width of 101 gives 50.
        val middle = (width / 2).toFloat()

        events.forEach {
            // Event types with no position are not drawn.
            val (timelineEventTopPosition, timelineEventBottomPosition, drawable) = it.value?.second ?: return@forEach

            val drawableHeightPx = timelineEventBottomPosition - timelineEventTopPosition
            // Keeps the drawable's aspect ratio at the given height. A height of 40 with an
            // intrinsic size of 20x10 gives a width of 20.
            val drawableWidthPx = drawableHeightPx / (drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth)
            val halfDrawableWidth = drawableWidthPx / 2

            var drawableLeftPosition = middle - halfDrawableWidth
            var drawableRightPosition = middle + halfDrawableWidth

            // Desloca o evento quando não centralizado, adicionando um pixel à posição esquerda.
            if (width % 2 == 0) {
                // Only the left edge moves, so the bounds become one pixel narrower.
                drawableLeftPosition += 1
            }

            // Define os limites em que o desenho deve ser realizado.
            drawable.setBounds(
                drawableLeftPosition.toInt(),
                timelineEventTopPosition.toInt(),
                drawableRightPosition.toInt(),
                timelineEventBottomPosition.toInt()
            )

            // Bounds are truncated to whole pixels before drawing.
            drawable.draw(canvas)
        }
    }
}
