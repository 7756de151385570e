/*
 * Holds an AR writing page: typed text, freehand strokes in normalised coordinates, and display
 * settings, and turns them into a 1024x768 ARGB bitmap. Strokes enter through commit, and undo and
 * redo move them between strokes and a private redo stack. render layers an optional photo, the
 * fitted text, every stroke, and an optional in-progress draft on top. save and load round-trip
 * all settings and strokes through a JSON file, and load rejects files whose header or numeric
 * ranges fail its checks. removeWhitePaper is a separate helper that prepares a photo by fading
 * paper-white pixels.
 */
package com.dravivik.studio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint
import android.util.JsonReader
import android.util.JsonWriter

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlin.math.min

/**
 * color defaults to opaque cyan in ARGB. widthMetres and distanceMetres are physical sizes that
 * load keeps within 0.2..2 and 0.4..3.
 */
class ArInkDocument(
    var text: String = "",
    var color: Int = 0xFF00FFFF.toInt(),
    var penWidth: Float = 6f,
    var glow: Float = 10f,
    var widthMetres: Float = 0.8f,
    var distanceMetres: Float = 1.0f,
    var removePaper: Boolean = false,
) {
    /**
     * Three quarters of the width keeps the physical page in the 4:3 shape of the 1024x768 render;
     * for example, 0.8 m wide gives 0.6 m high.
     */
    val heightMetres: Float get() = widthMetres * 0.75f
    val strokes = mutableListOf<ArInkStroke>()
    /**
     * Holds strokes removed by undo, newest last; every successful commit empties it, so redo
     * never replays onto a changed history.
     */
    private val redo = mutableListOf<ArInkStroke>()

    fun commit(stroke: ArInkStroke) {
        // A stroke with no points is dropped and leaves the redo stack intact.
        if (stroke.points.isEmpty()) return
        strokes += stroke
        redo.clear()
    }
    /**
     * Moves the newest stroke onto the redo stack, and does nothing when there is nothing to undo.
     */
    fun undo() { if (strokes.isNotEmpty()) redo += strokes.removeAt(strokes.lastIndex) }
    fun redo() { if (redo.isNotEmpty()) strokes += redo.removeAt(redo.lastIndex) }

    // Draws onto a fixed 1024x768 canvas; stroke points are normalised to 0..1.
    fun render(source: Bitmap?, draft: ArInkStroke? = null, target: Bitmap? = null): Bitmap {
        // Reusing a caller's target avoids a new allocation per frame, and erasing it stops
        // earlier frames from showing through. All drawing assumes 1024x768 whatever the target's
        // size.
        val out = target ?: Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888)
        out.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(out)
        source?.let {
            // Letterboxes the photo: a 2048x1024 image gets scale min(0.5, 0.75) = 0.5 and is
            // drawn 1024x512, with 128 px empty above and below.
            val scale = min(1024f / it.width, 768f / it.height)
            val dw = it.width * scale
            val dh = it.height * scale
            canvas.drawBitmap(it, null, RectF((1024f - dw) / 2f, (768f - dh) / 2f, (1024f + dw) / 2f, (768f + dh) / 2f), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        }
        if (text.isNotBlank()) {
            val tp = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                // Inside apply, the shadow's color is the text paint's own colour, just set, so
                // the glow matches the ink.
                color = this@ArInkDocument.color
                setShadowLayer(glow, 0f, 0f, color)
            }
            var size = 64f
            var layout: StaticLayout
            // Shrink the text until it fits the margins or reaches the minimum size.
            do {
                tp.textSize = size
                // 924 and 668 are the canvas less a 50 px margin on each side, matching the later
                // translate(50, 50).
                layout = StaticLayout.Builder.obtain(text, 0, text.length, tp, 924).setIncludePad(false).build()
                // The size steps through 64, 62, 60 and so on, and stops at 8 even if the text
                // still overflows.
                val fits = layout.height <= 668 || size <= 8f
                if (!fits) size -= 2f
            } while (!fits)
            // Handles text that is still too tall at 8 px: a 1336 px layout is scaled by 0.5 to
            // fit. coerceAtLeast avoids dividing by zero for an empty layout height.
            val s = min(1f, 668f / layout.height.coerceAtLeast(1))
            canvas.save()
            canvas.translate(50f, 50f)
            canvas.scale(s, s)
            layout.draw(canvas)
            canvas.restore()
        }
        (strokes + listOfNotNull(draft)).forEach { stroke ->
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = stroke.color
                strokeWidth = stroke.width
                style = Paint.Style.STROKE
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
                // Glow comes from the document, not the stroke, so changing glow restyles every
                // stroke, the draft included.
                setShadowLayer(glow, 0f, 0f, color)
            }
            // Strokes without points are skipped; these can come from load.
            val first = stroke.points.firstOrNull() ?: return@forEach
            // A single tap becomes a filled dot whose diameter equals the stroke width.
            if (stroke.points.size == 1) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(first.first * 1024f, first.second * 768f, stroke.width / 2f, paint)
            } else {
                // Points are scaled from 0..1 to canvas pixels; for example, (0.5, 0.25) maps to
                // (512, 192).
                val path = Path().apply { moveTo(first.first * 1024f, first.second * 768f) }
                stroke.points.drop(1).forEach { path.lineTo(it.first * 1024f, it.second * 768f) }
                canvas.drawPath(path, paint)
            }
        }
        return out
    }

    // Writes to a temporary file first, then moves it over the target atomically.
    fun save(file: File) {
        // The file must have a parent directory, and it is created if absent.
        val parent = file.parentFile!!
        parent.mkdirs()
        // The temporary file sits beside the target, so the move stays within one directory and
        // can be atomic.
        val temporary = File(file.parentFile, "${file.name}.writing")
        temporary.outputStream().use { stream ->
            val out = JsonWriter(stream.writer(Charsets.UTF_8))
            // load rejects files whose schema, creator or kind differ from these exact values, so
            // any change here must be matched in its checks.
            out.beginObject().name("schema").value(1L).name("creator").value("Quillmark")
                .name("kind").value("ar-writing").name("dravivikOrigin").value(ArWritingOrigin.INSTANCE.marker())
            out.name("text").value(text).name("color").value(color).name("penWidth").value(penWidth)
                .name("glow").value(glow).name("widthMetres").value(widthMetres)
                .name("distanceMetres").value(distanceMetres).name("removePaper").value(removePaper)
            out.name("strokes").beginArray()
            strokes.forEach { stroke ->
                out.beginObject().name("color").value(stroke.color).name("width").value(stroke.width)
                out.name("points").beginArray()
                stroke.points.forEach { point -> out.beginArray().value(point.first).value(point.second).endArray() }
                out.endArray().endObject()
            }
            out.endArray().endObject()
            // Flush pushes the buffered JSON into the stream before sync forces it to disk, so the
            // move never exposes a partly written file.
            out.flush()
            stream.fd.sync()
        }
        // REPLACE_EXISTING lets a save overwrite the previous document in one step.
        Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
    }

    companion object {
        fun load(file: File): ArInkDocument {
            // Starts from constructor defaults, so any setting absent from the file keeps its
            // default.
            val document = ArInkDocument()
            var schema = 0
            var creator = ""
            var kind = ""
            // Keys may arrive in any order, and unknown ones are skipped, so extra fields do not
            // break reading.
            JsonReader(file.inputStream().reader(Charsets.UTF_8)).use { input ->
                input.beginObject()
                while (input.hasNext()) {
                    when (input.nextName()) {
                        "schema" -> schema = input.nextInt()
                        "creator" -> creator = input.nextString()
                        "kind" -> kind = input.nextString()
                        "text" -> document.text = input.nextString()
                        "color" -> document.color = input.nextInt()
                        "penWidth" -> document.penWidth = input.nextDouble().toFloat()
                        "glow" -> document.glow = input.nextDouble().toFloat()
                        "widthMetres" -> document.widthMetres = input.nextDouble().toFloat()
                        "distanceMetres" -> document.distanceMetres = input.nextDouble().toFloat()
                        "removePaper" -> document.removePaper = input.nextBoolean()
                        "strokes" -> {
                            input.beginArray()
                            while (input.hasNext()) {
                                // Stroke fields missing from the file fall back to cyan and width
                                // 6.
                                var strokeColor = Color.CYAN
                                var width = 6f
                                val points = mutableListOf<Pair<Float, Float>>()
                                input.beginObject()
                                while (input.hasNext()) {
                                    when (input.nextName()) {
                                        "color" -> strokeColor = input.nextInt()
                                        "width" -> width = input.nextDouble().toFloat()
                                        "points" -> {
                                            input.beginArray()
                                            while (input.hasNext()) {
                                                input.beginArray()
                                                val x = input.nextDouble().toFloat()
                                                val y = input.nextDouble().toFloat()
                                                input.endArray()
                                                // Each point must be a finite pair inside the unit
                                                // square, matching render's normalised coordinates;
                                                // any other value throws.
                                                require(x.isFinite() && y.isFinite() && x in 0f..1f && y in 0f..1f)
                                                points += x to y
                                            }
                                            input.endArray()
                                        }
                                        else -> input.skipValue()
                                    }
                                }
                                input.endObject()
                                // Width is checked only after the whole stroke object is read,
                                // because width and points may appear in either order.
                                require(width.isFinite() && width in 1f..48f)
                                // Loaded strokes bypass commit, so a stroke with no points is kept
                                // and the redo stack stays empty.
                                document.strokes += ArInkStroke(strokeColor, width, points)
                            }
                            input.endArray()
                        }
                        else -> input.skipValue()
                    }
                }
                input.endObject()
            }
            // The header is checked only after the whole file is parsed. A file of the wrong kind
            // fails here with IllegalArgumentException, unless malformed JSON or a bad point has
            // already failed it earlier.
            require(schema == 1 && creator == "Quillmark" && kind == "ar-writing")
            // Document-level ranges are pen width 1..48, glow 0..24, width 0.2..2 m and distance
            // 0.4..3 m.
            require(document.penWidth.isFinite() && document.penWidth in 1f..48f)
            require(document.glow.isFinite() && document.glow in 0f..24f)
            require(document.widthMetres.isFinite() && document.widthMetres in 0.2f..2f)
            require(document.distanceMetres.isFinite() && document.distanceMetres in 0.4f..3f)
            return document
        }

        // Fades near-white pixels towards transparency.
        fun removeWhitePaper(source: Bitmap): Bitmap {
            // Works on a mutable ARGB copy and leaves the source bitmap untouched.
            val copy = source.copy(Bitmap.Config.ARGB_8888, true)
            val pixels = IntArray(copy.width * copy.height)
            copy.getPixels(pixels, 0, copy.width, 0, 0, copy.width, copy.height)
            for (index in pixels.indices) {
                val pixel = pixels[index]
                // The darkest channel decides, so only pixels bright in all three channels count
                // as paper.
                val brightness = min(Color.red(pixel), min(Color.green(pixel), Color.blue(pixel)))
                if (brightness > 235) {
                    // Alpha falls linearly across 236..255: brightness 236 keeps 19/20 of the
                    // original alpha, 250 keeps 5/20, and 255 becomes fully transparent. The
                    // colour channels are unchanged.
                    pixels[index] = Color.argb((255 - brightness) * Color.alpha(pixel) / 20, Color.red(pixel), Color.green(pixel), Color.blue(pixel))
                }
            }
            copy.setPixels(pixels, 0, copy.width, 0, 0, copy.width, copy.height)
            return copy
        }
    }
}
