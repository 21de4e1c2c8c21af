/*
 * Runs the main board screen: it wires the toolbar and panel buttons, restores the drawing tools
 * and the saved drawing from CommonUtils prefs, and saves each change back under string keys such
 * as DRAW_OPACITY, DRAW_WIDTH, DRAW_LINE_TYPE, DRAW_PALETTE_COLOR_INDEX and DRAW_INFO_JSON.
 * initViews calls initComponents, which applies the board settings and wires the clicks and the
 * palette. It then loads the slider and line-type values and finally restores the saved paths into
 * drawView. The draw panel rests at one of three translationY offsets, 0, 56 or 112 dp, and the
 * panel buttons decide each move by comparing the current offset with those values. A result from
 * the board list screen stores boardInfo, switches the menus and clears the board, and the rename
 * and delete actions then work on that field.
 */
package com.meldatro.apps.hockeyboard.ui.main.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.fragment.findNavController

import base.BaseFragment

import callback.DrawDataCallback

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.customview.customView
import com.meldatro.apps.hockeyboard.R
import com.meldatro.apps.hockeyboard.data.DrawInfoData
import com.divyanshu.draw.widget.MyPath
import com.divyanshu.draw.widget.PaintOptions
import com.google.gson.reflect.TypeToken

import common.utils.JsonUtils
import common.utils.CommonUtils

import constants.BoardListKeys

import databinding.FragmentMainBinding

import dialog.BoardInputView

import drawing.DrawPrefs

import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.Logger

import model.BoardInfo

import palette.PaletteBinding

import viewmodel.MainViewModel

/**
 * Main board screen: a drawing view layered over the hockey board, with the palette, opacity,
 * width and line-type panels, and the result of the board list screen. Settings are read from and
 * written to CommonUtils' prefs.
 */
class MainFragment : BaseFragment<MainViewModel, FragmentMainBinding>(R.layout.fragment_main, MainViewModel::class),
    BaseFragment.OnBackPressedListener {

    /**
     * Board picked on the board list screen. It is set by the fragment result listener, renamed in
     * onClickEditBoardName and set to null after deletion, so every use goes through a null check.
     */
    var boardInfo: BoardInfo? = null

    /**
     * Enabled from creation. On back it finishes the hosting activity and passes 0, 0 to
     * overridePendingTransition, so the screen closes with no transition animation.
     */
    val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.finish()
            activity?.overridePendingTransition(0, 0)
        }
    }

    // Shared handler for the fixed palette colors
    private fun onPaletteColorClick(
        @Suppress("UNUSED_PARAMETER") view: View,
        @ColorRes colorRes: Int,
        index: Int,
        pick: (PaletteBinding) -> View
    ) {
        // Resolves the color resource and pushes it to drawView and both preview circles. It then
        // enlarges the swatch chosen by pick and saves index under DRAW_PALETTE_COLOR_INDEX.
        // loadPaletteColor maps that index back to the same resource and swatch, so the two tables
        // must change together.
        val color = ResourcesCompat.getColor(resources, colorRes, null)
        binding?.drawView?.setColor(color)
        binding?.opacityCircleView?.setColor(color)
        binding?.widthCircleView?.setColor(color)
        // pick receives the palette binding and returns the swatch to enlarge. If paletteLayout is
        // null, null is passed on and updatePaletteSelection only resets every swatch to normal
        // size.
        updatePaletteSelection(binding?.paletteLayout?.let { pick(it) })
        CommonUtils.saveIntPref(context, "DRAW_PALETTE_COLOR_INDEX", index)
    }

    private fun onPaletteColor0Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor0, 0) { it.paletteColor0View }

    /**
     * The slot index and the resource number differ here: index 1 uses paletteColor7 and
     * paletteColor7View, the same pair loadPaletteColor picks for a saved index of 1. The other
     * wrappers follow that table down to index 7, which uses paletteColor3.
     */
    private fun onPaletteColor1Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor7, 1) { it.paletteColor7View }

    private fun onPaletteColor2Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor6, 2) { it.paletteColor6View }

    private fun onPaletteColor3Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor8, 3) { it.paletteColor8View }

    private fun onPaletteColor4Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor4, 4) { it.paletteColor4View }

    private fun onPaletteColor5Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor2, 5) { it.paletteColor2View }

    private fun onPaletteColor6Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor5, 6) { it.paletteColor5View }

    private fun onPaletteColor7Click(view: View) =
        onPaletteColorClick(view, R.color.paletteColor3, 7) { it.paletteColor3View }

    private fun onCustomColorClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // The dialog preselects the last saved custom color, or white when none has been saved
        // yet.
        val initialSelection = CommonUtils.getIntPref(context, "DRAW_PALETTE_CUSTOM_COLOR", Color.WHITE)
        // Fourteen choices: eleven Color constants and three app color resources resolved against
        // the current context. allowCustomArgb and showAlphaSelector also let the user enter any
        // ARGB value, including a partly transparent one.
        val colors = intArrayOf(
            Color.BLACK,                                       // black
            ContextCompat.getColor(requireContext(), R.color.color_266A72),
            ContextCompat.getColor(requireContext(), R.color.color_559C71),
            ContextCompat.getColor(requireContext(), R.color.color_132757),
            Color.BLUE,                                        // blue
            Color.CYAN,                                        // aqua
            Color.DKGRAY,                                      // dk gray
            Color.GRAY,                                        // gray
            Color.GREEN,                                       // green
            Color.LTGRAY,                                      // ltgray
            Color.MAGENTA,                                     // fucia
            Color.RED,                                         // red
            Color.WHITE,                                       // white
            Color.YELLOW                                       // yellow
        )

        val dialog = MaterialDialog(requireContext())
        dialog.title(R.string.select_color)
        dialog.colorChooser(
            colors,
            initialSelection = initialSelection,
            allowCustomArgb = true,
            showAlphaSelector = true
        ) { _, color ->
            CommonUtils.saveIntPref(context, "DRAW_PALETTE_CUSTOM_COLOR", color)

            binding?.drawView?.setColor(color)
            binding?.opacityCircleView?.setColor(color)
            binding?.widthCircleView?.setColor(color)

            // Select the custom color slot
            updatePaletteSelection(binding?.paletteLayout?.customColorView)
            // Index 8 is the custom slot. For it, loadPaletteColor reads DRAW_PALETTE_CUSTOM_COLOR
            // instead of a color resource, so the color saved just above is what a later restore
            // applies.
            CommonUtils.saveIntPref(context, "DRAW_PALETTE_COLOR_INDEX", 8)
            binding?.paletteLayout?.customColorView?.let {
                // Tints the custom swatch so it shows the newly chosen color.
                DrawPrefs.setImageColor(it, color)
            }
        }

        dialog.positiveButton(android.R.string.ok)
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    private fun setupBackPressHandler() {
        setOnBackPressedListener(this)
        // Registering with viewLifecycleOwner ties the callback to the view's lifecycle. It is
        // removed when the view is destroyed and added again on the next initViews.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)
    }

    private fun initEmptyState() {

    }

    private fun toPixels(dp: Int): Float {
        // Converts dp to pixels with the system display density, not the fragment's resources; at
        // density 3.0, 56 dp gives 168f. The panel handlers compare translationY with these
        // results by exact float equality, so every offset they test must come from this same
        // function.
        return dp * Resources.getSystem().displayMetrics.density
    }

    private fun initComponents() {
        setupToolbar(binding?.toolbar)
        binding?.toolbar?.elevation = 0f

        // Result of the board list screen
        setFragmentResultListener("REQUEST_BOARD_LIST") { _, bundle ->
            if (bundle.containsKey(BoardListKeys.resultCodeKey)) {
                // editMode is read with getInt, so it is 0 when the key is absent and the default
                // menu is shown.
                val resultCode = bundle.getInt(BoardListKeys.resultCodeKey)
                val editMode = bundle.getInt(BoardListKeys.editModeKey)

                // -1 is the value of Activity.RESULT_OK. Any other code, or a bundle without board
                // info, leaves the board and the menus untouched.
                if (resultCode == -1 && bundle.containsKey(BoardListKeys.boardInfoKey)) {
                    // API 33 and above use the typed getParcelable overload, while older releases
                    // use the deprecated one. There, the safe cast turns a parcelable of another
                    // type into null, and the layout below still switches in that case.
                    boardInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        bundle.getParcelable(BoardListKeys.boardInfoKey, BoardInfo::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        bundle.getParcelable<Parcelable>(BoardListKeys.boardInfoKey) as? BoardInfo
                    }

                    Logger.d("@@@ selectBoardInfo : $boardInfo")

                    binding?.captureLayout?.visibility = View.GONE
                    binding?.selectedBoardLayout?.visibility = View.VISIBLE

                    // editMode 1 shows the edit menu; any other value shows the default menu.
                    if (editMode == 1) {
                        binding?.defaultMenuLayout?.visibility = View.GONE
                        binding?.editMenuLayout?.visibility = View.VISIBLE
                    } else {
                        binding?.defaultMenuLayout?.visibility = View.VISIBLE
                        binding?.editMenuLayout?.visibility = View.GONE
                    }

                    // A newly chosen board starts locked, with an empty drawing and no players or
                    // equipment. lockDrawing also hides the draw panel and deselects the draw
                    // button.
                    lockDrawing()
                    binding?.drawView?.clearAll()

                    binding?.boardTouchView?.playerList?.clear()
                    binding?.boardTouchView?.equipmentList?.clear()

                    try {
                        // refresh is launched on the main dispatcher, so it runs on a later
                        // main-thread turn after both lists are cleared, not inside this listener.
                        CoroutineScope(Dispatchers.Main).launch {
                            binding?.boardTouchView?.refresh()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // applyBoardSettings styles the board first. setupPaletteListeners then restores the saved
        // color before the sliders and line-type buttons restore alpha, width and line type.
        applyBoardSettings()
        setupClickListeners()
        setupPaletteListeners()

        // Drawing tools
        initOpacitySlider()
        initWidthSlider()
        initLineTypeButtons()

        // Ball button for the current hockey type
        if (CommonUtils.getIntPref(context, "HOCKEY_TYPE", 0) == 0) {
            binding?.ballButton?.visibility = View.VISIBLE
            binding?.secondBallButton?.visibility = View.GONE
        } else {
            binding?.ballButton?.visibility = View.GONE
            binding?.secondBallButton?.visibility = View.VISIBLE
        }
        val isVisibleBall: Boolean = CommonUtils.getBooleanPref(context, "IS_VISIBLE_BALL", false)
        binding?.ballButton?.isSelected = isVisibleBall
        binding?.secondBallButton?.isSelected = isVisibleBall

        // Saves the drawing whenever it changes
        binding?.drawView?.setDataCallbackEvent(object : DrawDataCallback {

            // Each change rebuilds a DrawInfoData from up to three map entries: paths, lastPaths
            // and undonePaths. An absent key leaves that part at DrawInfoData's default. The whole
            // drawing is then saved as one JSON string under DRAW_INFO_JSON, replacing the
            // previous value.
            override fun onDataChanged(results: HashMap<*, *>?) {
                Logger.d("callbackMethod")
                Logger.d("data : $results")

                val drawInfoData = DrawInfoData()

                if (results?.containsKey("paths")!!) {
                    // The value is cast unchecked to LinkedHashMap<MyPath, PaintOptions>. The map
                    // keeps strokes in insertion order when it is handed to DrawInfoData.
                    val paths = results["paths"] as LinkedHashMap<MyPath, PaintOptions>
                    drawInfoData.setPaths(paths)
                }

                if (results?.containsKey("lastPaths")!!) {
                    val lastPaths = results["lastPaths"] as LinkedHashMap<MyPath, PaintOptions>
                    drawInfoData.setLastPaths(lastPaths)
                }

                if (results?.containsKey("undonePaths")!!) {
                    val undonePaths = results["undonePaths"] as LinkedHashMap<MyPath, PaintOptions>
                    drawInfoData.setUndonePaths(undonePaths)
                }

                val drawInfoJson = drawInfoData.toJsonString()
                Logger.d("## drawInfoJson : $drawInfoJson")

                // save
                CommonUtils.saveStringPref(context, "DRAW_INFO_JSON", drawInfoJson)
            }
        })

        // load
        val drawInfoStr =
            CommonUtils.getStringPref(context, "DRAW_INFO_JSON", "") ?: ""

        // The empty default, or a blank saved string, skips the restore and leaves drawView empty.
        // Otherwise Gson, through JsonUtils and a TypeToken, rebuilds the DrawInfoData.
        if (!drawInfoStr.isBlank()) {

            val drawInfoData = JsonUtils.getInstance()?.fromJson<DrawInfoData>(
                drawInfoStr,
                object : TypeToken<DrawInfoData>() {}
            )

            // restore gets the three maps in the same order they were saved: paths, lastPaths,
            // then undonePaths.
            binding?.drawView?.restore(
                drawInfoData?.getPaths()!!,
                drawInfoData?.getLastPaths()!!,
                drawInfoData?.getUndonePaths()!!
            )
        }
    }

    private fun initEmptyLayout() {

    }

    private fun captureAndShareBoard() {

        // Renders captureLayout into a bitmap and hands it to CommonUtils.shareBitmap with the
        // share title string and an empty string as the last argument.
        val bitmap = CommonUtils.viewToBitmap(binding?.captureLayout!!)
        CommonUtils.shareBitmap(
            context,
            bitmap,
            getString(R.string.share_hockey_board),
            ""
        )
    }

    private fun initOpacitySlider() {
        // Opacity defaults to 100 and is truncated with toInt for drawView and the preview circle,
        // so a slider value of 42.7 is applied as 42. The saved float keeps the fraction.
        val opacity = CommonUtils.getFloatPref(context, "DRAW_OPACITY", 100F)
        // The stored value is assigned before the listener is added, so restoring it does not
        // trigger a save.
        binding?.opacitySlider?.value = opacity
        binding?.drawView?.setAlpha(opacity.toInt())
        binding?.opacityCircleView?.setAlpha(opacity.toInt())

        binding?.opacitySlider?.addOnChangeListener { _, value, fromUser ->
            binding?.drawView?.setAlpha(value.toInt())
            binding?.opacityCircleView?.setAlpha(value.toInt())
            // Only user drags are saved. Programmatic value changes still update the views but
            // leave DRAW_OPACITY as it was.
            if (fromUser) {
                CommonUtils.saveFloatPref(context, "DRAW_OPACITY", value)
            }
        }
    }

    private fun initWidthSlider() {
        // Width defaults to 10 and is passed unchanged as both the stroke width and the preview
        // circle radius, so the circle grows with the stroke.
        val width = CommonUtils.getFloatPref(context, "DRAW_WIDTH", 10f)
        binding?.widthSlider?.value = width
        binding?.drawView?.setStrokeWidth(width)
        binding?.widthCircleView?.setCircleRadius(width)

        binding?.widthSlider?.addOnChangeListener { _, value, fromUser ->
            binding?.drawView?.setStrokeWidth(value)
            binding?.widthCircleView?.setCircleRadius(value)
            if (fromUser) {
                // As with opacity, only changes made by the user are written under DRAW_WIDTH.
                CommonUtils.saveFloatPref(context, "DRAW_WIDTH", value)
            }
        }
    }

    fun initLineTypeButtons() {
        // A saved 0 selects the solid button and 1 selects the dashed one. Any other saved value
        // leaves both buttons as they were but is still passed to setLineType.
        val savedType = CommonUtils.getIntPref(context, "DRAW_LINE_TYPE", 0)

        when (savedType) {
            0 -> {
                binding?.solidLineButton?.isSelected = true
                binding?.dashedLineButton?.isSelected = false
            }

            1 -> {
                binding?.solidLineButton?.isSelected = false
                binding?.dashedLineButton?.isSelected = true
            }
        }
        binding?.drawView?.setLineType(savedType)

        binding?.lineTypeButton?.setOnClickListener { onLineTypePanelClick(it) }
        binding?.solidLineButton?.setOnClickListener { onSolidLineClick(it) }
        binding?.dashedLineButton?.setOnClickListener { onDashedLineClick(it) }
    }

    /**
     * Shows the line type panel.
     */
    private fun onLineTypePanelClick(view: View) {
        // At 56 dp the panel is collapsed and is raised to 0. At 0 with the line type panel
        // already showing, it drops back to 56, so a second tap closes it. At 0 with another tool
        // showing, at 112 dp or mid-animation, no move starts and only the content below switches.
        if (binding?.drawPanel?.translationY == toPixels(56)) {
            animateDrawPanel(binding?.drawPanel, true)
        } else if (binding?.drawPanel?.translationY == toPixels(0) &&
            binding?.lineTypeLayout?.visibility == View.VISIBLE
        ) {
            animateDrawPanel(binding?.drawPanel, false)
        }

        // Only the line type layout stays visible; the circles, the sliders and the palette are
        // all hidden.
        binding?.widthCircleView?.visibility = View.GONE
        binding?.opacityCircleView?.visibility = View.GONE

        binding?.widthSlider?.visibility = View.GONE
        binding?.opacitySlider?.visibility = View.GONE

        binding?.paletteLayout?.root?.visibility = View.GONE
        binding?.lineTypeLayout?.visibility = View.VISIBLE
    }

    private fun onSolidLineClick(view: View) {
        binding?.solidLineButton?.isSelected = true
        binding?.dashedLineButton?.isSelected = false
        // Saves 0 under DRAW_LINE_TYPE and applies it, matching what initLineTypeButtons restores
        // on the next start; onDashedLineClick does the same with 1.
        CommonUtils.saveIntPref(context, "DRAW_LINE_TYPE", 0)
        binding?.drawView?.setLineType(0)
    }

    private fun onDashedLineClick(view: View) {
        binding?.solidLineButton?.isSelected = false
        binding?.dashedLineButton?.isSelected = true
        CommonUtils.saveIntPref(context, "DRAW_LINE_TYPE", 1)
        binding?.drawView?.setLineType(1)
    }

    private fun setupClickListeners() {
        // The opacity preview always uses radius 100, so only its alpha and color change. The
        // width preview's radius follows the width slider instead.
        binding?.opacityCircleView?.setCircleRadius(100f)

        binding?.touchModeButton?.setOnClickListener { onEraserToggleClick(it) }
        // onRedoLongClick returns true, which consumes the long press, so a long press redoes
        // without also toggling the eraser.
        binding?.touchModeButton?.setOnLongClickListener { onRedoLongClick(it) }

        // Panel switches
        binding?.widthButton?.setOnClickListener { onWidthPanelClick(it) }
        binding?.opacityButton?.setOnClickListener { onOpacityPanelClick(it) }
        binding?.paletteButton?.setOnClickListener { onPalettePanelClick(it) }

        // drawView's background is reset to transparent on every start so the board shows through.
        // The saved DRAW_BACKGROUND_COLOR is applied again only when the background dialog picks a
        // color.
        binding?.drawView?.setBgColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        binding?.backgroundColorButton?.setOnClickListener { onBackgroundColorClick(it) }

        binding?.clearCanvasButton?.setOnClickListener { onClearCanvasClick(it) }
        binding?.undoButton?.setOnClickListener { onUndoClick(it) }
        binding?.resetButton?.setOnClickListener { onResetDialogClick(it) }
        binding?.deleteButton?.setOnClickListener { onDeleteDialogClick(it) }

        binding?.panelToggleButton?.setOnClickListener { onPanelHeightToggleClick(it) }

        // Board and app controls
        binding?.drawButton?.setOnClickListener { onClickDraw(it) }
        binding?.ballButton?.setOnClickListener { onClickBall(it) }
        binding?.secondBallButton?.setOnClickListener { onClickBall(it) }
        binding?.boardListButton?.setOnClickListener { onClickBoardList(it) }
        binding?.newBoardButton?.setOnClickListener { onClickNewBoard(it) }
        binding?.clearBoardButton?.setOnClickListener { onClickClearBoard(it) }
        binding?.shareButton?.setOnClickListener { onClickShare(it) }
        binding?.settingButton?.setOnClickListener { onClickSetting(it) }
        binding?.removeAdsButton?.setOnClickListener { onClickRemoveAds(it) }
        binding?.editNameButton?.setOnClickListener { onClickEditBoardName(it) }
        binding?.closeEditButton?.setOnClickListener { onClickCloseEdit(it) }
    }

    private fun onBackgroundColorClick(view: View) {
        // The dialog preselects the saved background color, white by default, and offers the same
        // fourteen choices as the custom color dialog.
        val initialSelection = CommonUtils.getIntPref(context, "DRAW_BACKGROUND_COLOR", Color.WHITE)
        val colors = intArrayOf(
            Color.BLACK,                                       // black
            ContextCompat.getColor(requireContext(), R.color.color_266A72),
            ContextCompat.getColor(requireContext(), R.color.color_559C71),
            ContextCompat.getColor(requireContext(), R.color.color_132757),
            Color.BLUE,                                        // blue
            Color.CYAN,                                        // aqua
            Color.DKGRAY,                                      // dk gray
            Color.GRAY,                                        // gray
            Color.GREEN,                                       // green
            Color.LTGRAY,                                      // ltgray
            Color.MAGENTA,                                     // fucia
            Color.RED,                                         // red
            Color.WHITE,                                       // white
            Color.YELLOW                                       // yellow
        )

        val dialog = MaterialDialog(requireContext())
        dialog.title(R.string.select_background_color)

        dialog.colorChooser(
            colors,
            initialSelection = initialSelection,
            allowCustomArgb = true,
            showAlphaSelector = true
        ) { _, color ->

            CommonUtils.saveIntPref(context, "DRAW_BACKGROUND_COLOR", color)

            // The color is saved and applied together. It stays on drawView until the next start,
            // when setupClickListeners resets it to transparent.
            binding?.drawView?.setBgColor(color)
        }

        dialog.positiveButton(android.R.string.ok)
        dialog.negativeButton(android.R.string.cancel)
        dialog.show()
    }

    private fun onClearCanvasClick(view: View) {
        // Clears the drawing, lowers the draw panel to 56 dp and tells MainActivity the board
        // changed. The host must be MainActivity or the cast throws.
        binding?.drawView?.clearCanvas()
        animateDrawPanel(binding?.drawPanel, false)
        (activity as MainActivity).onBoardChanged()
    }

    private fun onUndoClick(view: View) {
        // Undoes the last step on drawView, then lowers the panel and sends the board-changed
        // notice, the same way clearing does.
        binding?.drawView?.undo()
        animateDrawPanel(binding?.drawPanel, false)
        (activity as MainActivity).onBoardChanged()
    }

    private fun onResetDialogClick(view: View) {
        // Unlike onClearCanvasClick, a reset clears only after confirmation and does not call
        // MainActivity.onBoardChanged.
        MaterialDialog(requireContext())
            .title(R.string.reset)
            .message(R.string.reset_message)
            .positiveButton(android.R.string.ok) {
                binding?.drawView?.clearCanvas()
                animateDrawPanel(binding?.drawPanel, false)
            }
            .negativeButton(android.R.string.cancel)
            .show()
    }

    private fun onDeleteDialogClick(view: View) {
        MaterialDialog(requireContext())
            .title(R.string.delete)
            .message(R.string.delete_message)
            .positiveButton(android.R.string.ok) {
                // Deletes the stored board by id when one is set, then clears the field. The
                // screen returns to the default menu even when boardInfo was already null.
                boardInfo?.let { BoardInfo.delete(context, it.id) }
                boardInfo = null
                binding?.defaultMenuLayout?.visibility = View.VISIBLE
                binding?.editMenuLayout?.visibility = View.GONE
            }
            .negativeButton(android.R.string.cancel)
            .show()
    }

    /**
     * Switches the draw panel between its two heights.
     */
    private fun onPanelHeightToggleClick(view: View) {
        // At 112 dp the panel is raised to 56; at 56 or 0 it is lowered to 112. Example: after
        // onClickDraw the panel sits at 56, so the first toggle lowers it to 112 and switches the
        // arrow to up.
        if (binding?.drawPanel?.translationY == toPixels(112)) {
            animateDrawPanelHeight(binding?.drawPanel, true)
        } else if (binding?.drawPanel?.translationY == toPixels(56) ||
            binding?.drawPanel?.translationY == toPixels(0)
        ) {
            animateDrawPanelHeight(binding?.drawPanel, false)
        }
    }

    private fun onEraserToggleClick(view: View) {
        binding?.drawView?.toggleEraser()
        binding?.touchModeButton?.apply {
            // The selected state is read back from drawView after toggleEraser(), so the button
            // follows the view's state instead of flipping on its own.
            isSelected = binding?.drawView?.isEraserOn()!!
        }
        // Each drawing action lowers the panel to 56 dp, so any open tool panel collapses after
        // the action.
        animateDrawPanel(binding?.drawPanel, false)
    }

    private fun onRedoLongClick(@Suppress("UNUSED_PARAMETER") view: View): Boolean {
        // Redo is bound to a long press on the same button whose tap toggles the eraser.
        binding?.drawView?.redo()
        animateDrawPanel(binding?.drawPanel, false)
        return true
    }

    /**
     * Shows the stroke width panel.
     */
    private fun onWidthPanelClick(view: View) {

        // Same move rules as the line type panel, keyed on the width slider's visibility. A tap at
        // 56 dp opens the panel, a second tap at 0 closes it, and a tap while another tool is
        // showing only switches the content.
        if (binding?.drawPanel?.translationY == toPixels(56)) {
            animateDrawPanel(binding?.drawPanel, true)
        } else if (binding?.drawPanel?.translationY == toPixels(0) &&
            binding?.widthSlider?.visibility == View.VISIBLE
        ) {
            animateDrawPanel(binding?.drawPanel, false)
        }

        // The width circle and slider are shown together, and every other tool view is hidden.
        binding?.widthCircleView?.visibility = View.VISIBLE
        binding?.opacityCircleView?.visibility = View.GONE

        binding?.widthSlider?.visibility = View.VISIBLE
        binding?.opacitySlider?.visibility = View.GONE

        binding?.paletteLayout?.root?.visibility = View.GONE
        binding?.lineTypeLayout?.visibility = View.GONE
    }

    /**
     * Shows the opacity panel.
     */
    private fun onOpacityPanelClick(view: View) {
        // Same move rules, keyed on the opacity slider's visibility.
        if (binding?.drawPanel?.translationY == toPixels(56)) {
            animateDrawPanel(binding?.drawPanel, true)
        } else if (binding?.drawPanel?.translationY == toPixels(0) &&
            binding?.opacitySlider?.visibility == View.VISIBLE
        ) {
            animateDrawPanel(binding?.drawPanel, false)
        }

        binding?.widthCircleView?.visibility = View.GONE
        binding?.opacityCircleView?.visibility = View.VISIBLE

        binding?.widthSlider?.visibility = View.GONE
        binding?.opacitySlider?.visibility = View.VISIBLE

        binding?.paletteLayout?.root?.visibility = View.GONE
        binding?.lineTypeLayout?.visibility = View.GONE
    }

    /**
     * Shows the color palette panel.
     */
    private fun onPalettePanelClick(view: View) {
        // Same move rules, keyed on the palette root's visibility.
        if (binding?.drawPanel?.translationY == toPixels(56)) {
            animateDrawPanel(binding?.drawPanel, true)
        } else if (binding?.drawPanel?.translationY == toPixels(0) &&
            binding?.paletteLayout?.root?.visibility == View.VISIBLE
        ) {
            animateDrawPanel(binding?.drawPanel, false)
        }

        binding?.widthCircleView?.visibility = View.GONE
        binding?.opacityCircleView?.visibility = View.GONE

        binding?.widthSlider?.visibility = View.GONE
        binding?.opacitySlider?.visibility = View.GONE

        binding?.paletteLayout?.root?.visibility = View.VISIBLE
        binding?.lineTypeLayout?.visibility = View.GONE
    }

    private fun setupPaletteListeners() {

        // Loads the saved color before wiring the clicks, so drawView and the previews start with
        // the last chosen slot.
        loadPaletteColor()

        // Fixed palette colors
        binding?.paletteLayout?.paletteColor0View?.setOnClickListener { onPaletteColor0Click(it) }
        // Each swatch is tied to the wrapper with the matching index, though view names and
        // wrapper numbers differ. For example, paletteColor8View calls onPaletteColor3Click, which
        // saves index 3.
        binding?.paletteLayout?.paletteColor7View?.setOnClickListener { onPaletteColor1Click(it) }
        binding?.paletteLayout?.paletteColor6View?.setOnClickListener { onPaletteColor2Click(it) }
        binding?.paletteLayout?.paletteColor8View?.setOnClickListener { onPaletteColor3Click(it) }
        binding?.paletteLayout?.paletteColor4View?.setOnClickListener { onPaletteColor4Click(it) }
        binding?.paletteLayout?.paletteColor2View?.setOnClickListener { onPaletteColor5Click(it) }
        binding?.paletteLayout?.paletteColor5View?.setOnClickListener { onPaletteColor6Click(it) }
        binding?.paletteLayout?.paletteColor3View?.setOnClickListener { onPaletteColor7Click(it) }

        // Custom color
        val customColor = CommonUtils.getIntPref(context, "DRAW_PALETTE_CUSTOM_COLOR", Color.WHITE)
        // The custom swatch shows the saved custom color, or white when none has been chosen.
        // Tapping customColorButton opens the color dialog.
        DrawPrefs.setImageColor(binding?.paletteLayout?.customColorView!!, customColor)
        binding?.paletteLayout?.customColorButton?.setOnClickListener { onCustomColorClick(it) }
    }

    /**
     * Slides the view with its ViewPropertyAnimator to 0 dp (open) or 56 dp (collapsed). It never
     * uses the 112 dp position or changes the arrow icon, and a null view does nothing.
     */
    private fun animateDrawPanel(view: View?, showView: Boolean) {
        if (showView) {
            view
                ?.animate()
                ?.translationY(toPixels(0))
        } else {
            view
                ?.animate()
                ?.translationY(toPixels(56))
        }
    }

    /**
     * Moves the panel between 56 and 112 dp with an ObjectAnimator on translationY that has only
     * an end value, so the animation starts from wherever the panel is. A panel at 0 dp therefore
     * animates straight to 112.
     */
    private fun animateDrawPanelHeight(view: View?, showView: Boolean) {
        if (showView) {
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                toPixels(56)
            ).apply {

                removeAllListeners()

                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        super.onAnimationStart(animation, isReverse)
                    }

                    // Once the panel settles at 56 dp, the toggle shows the down arrow, because
                    // the next toggle lowers it.
                    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                        super.onAnimationEnd(animation, isReverse)
                        binding?.panelToggleButton?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_arrow_drop_down,
                            0,
                            0,
                            0
                        )
                    }
                })

                start()
            }
        } else {
            ObjectAnimator.ofFloat(
                view,
                "translationY",
                toPixels(112)
            ).apply {

                removeAllListeners()

                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                        super.onAnimationStart(animation, isReverse)
                    }

                    // At 112 dp the toggle shows the up arrow, because the next toggle raises the
                    // panel to 56.
                    override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                        super.onAnimationEnd(animation, isReverse)
                        binding?.panelToggleButton?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_arrow_drop_up,
                            0,
                            0,
                            0
                        )
                    }
                })

                start()
            }
        }
    }

    private fun loadPaletteColor() {
        // Reads DRAW_PALETTE_COLOR_INDEX, which defaults to 0. Indices 0 to 7 map to the same
        // resource and swatch pairs as the click wrappers, and index 8 uses the saved custom
        // color.
        val selectedColor = CommonUtils.getIntPref(context, "DRAW_PALETTE_COLOR_INDEX", 0)

        var selectedView: View? = null
        var color = Color.TRANSPARENT

        when (selectedColor) {
            0 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor0, null)
                selectedView = binding?.paletteLayout?.paletteColor0View
            }
            1 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor7, null)
                selectedView = binding?.paletteLayout?.paletteColor7View
            }
            2 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor6, null)
                selectedView = binding?.paletteLayout?.paletteColor6View
            }
            3 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor8, null)
                selectedView = binding?.paletteLayout?.paletteColor8View
            }
            4 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor4, null)
                selectedView = binding?.paletteLayout?.paletteColor4View
            }
            5 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor2, null)
                selectedView = binding?.paletteLayout?.paletteColor2View
            }
            6 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor5, null)
                selectedView = binding?.paletteLayout?.paletteColor5View
            }
            7 -> {
                color = ResourcesCompat.getColor(resources, R.color.paletteColor3, null)
                selectedView = binding?.paletteLayout?.paletteColor3View
            }
            8 -> {
                color = CommonUtils.getIntPref(context, "DRAW_PALETTE_CUSTOM_COLOR", Color.WHITE)
                selectedView = binding?.paletteLayout?.customColorView
            }
        }

        // The restored color goes to the drawing and both previews, just as a palette click would
        // send it.
        binding?.drawView?.setColor(color)
        binding?.opacityCircleView?.setColor(color)
        binding?.widthCircleView?.setColor(color)

        updatePaletteSelection(selectedView!!)
    }

    fun lockDrawing() {
        // Leaves the screen as onClickDraw does when drawing is turned off: the button is
        // deselected, drawView is locked and the panel is hidden. Because the button is
        // deselected, the next draw tap unlocks drawing again.
        binding?.drawButton?.isSelected = false
        binding?.drawView?.setLock(true)
        binding?.drawPanel?.visibility = View.GONE
    }

    private fun updatePaletteSelection(selectedView: View?) {
        // Every swatch, the custom one included, is first reset to normal size, so at most one
        // swatch ends up enlarged, to 1.5 times.
        binding?.paletteLayout?.paletteColor0View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor0View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor7View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor7View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor6View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor6View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor8View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor8View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor4View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor4View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor2View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor2View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor5View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor5View?.scaleY = 1.0f
        binding?.paletteLayout?.paletteColor3View?.scaleX = 1.0f
        binding?.paletteLayout?.paletteColor3View?.scaleY = 1.0f
        binding?.paletteLayout?.customColorView?.scaleX = 1.0f
        binding?.paletteLayout?.customColorView?.scaleY = 1.0f

        selectedView?.scaleX = 1.5f
        selectedView?.scaleY = 1.5f
    }

    fun applyBoardSettings() {
        // The board background color falls back to colorBoardBG. Hockey type and ground style
        // default to 0 and are passed to boardView.
        val background = ContextCompat.getColor(requireContext(), R.color.colorBoardBG)
        val boardBackground =
            CommonUtils.getIntPref(requireContext(), "BOARD_BACKGROUND_COLOR", background)
        binding?.boardBackgroundLayout?.setBackgroundColor(boardBackground)

        val hockeyType =
            CommonUtils.getIntPref(context, "HOCKEY_TYPE", 0)
        binding?.boardView?.setHockeyType(hockeyType)

        val groundStyleType = CommonUtils.getIntPref(
            context,
            "GROUND_STYLE_TYPE",
            0
        )
        binding?.boardView?.setGroundStyleType(groundStyleType)
    }

    fun refreshBoardState() {
        // Refreshes the touch view, applies the board settings again and resyncs both ball buttons
        // with HOCKEY_TYPE and IS_VISIBLE_BALL, the same values initComponents applies at start.
        binding?.boardTouchView?.refresh()

        applyBoardSettings()

        if (CommonUtils.getIntPref(context, "HOCKEY_TYPE", 0) == 0) {
            binding?.ballButton?.visibility = View.VISIBLE
            binding?.secondBallButton?.visibility = View.GONE
        } else {
            binding?.ballButton?.visibility = View.GONE
            binding?.secondBallButton?.visibility = View.VISIBLE
        }
        val isVisibleBall: Boolean = CommonUtils.getBooleanPref(context, "IS_VISIBLE_BALL", false)
        binding?.ballButton?.isSelected = isVisibleBall
        binding?.secondBallButton?.isSelected = isVisibleBall
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTranslucentNavigation()
        initEmptyState()
        // The back callback is registered before initComponents restores the board and the tools.
        setupBackPressHandler()
        initEmptyLayout()
        initComponents()
    }

    override fun onResume() {
        super.onResume()
        val removeAds = CommonUtils.getBooleanPref(context, "remove_ads", false)
        Logger.d("removeAds : $removeAds")
        // Ads are hidden when remove_ads is true. A false value never makes adLayout visible here,
        // so the layout's own visibility is kept.
        if (removeAds) {
            binding?.adLayout?.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {

    }

    fun onClickBall(view: View) {
        // Saves the opposite of the button's current state and then flips it. A selected button
        // saves false and clears EQUIPMENT_LIST_INFO_JSON, while an unselected one saves true.
        // Only the clicked button flips; refreshBoardState resyncs both.
        if (!view.isSelected) {
            CommonUtils.saveBooleanPref(context, "IS_VISIBLE_BALL", true)
        } else {
            CommonUtils.saveBooleanPref(context, "IS_VISIBLE_BALL", false)
            // Hiding the ball also drops the saved equipment list
            CommonUtils.saveStringPref(context, "EQUIPMENT_LIST_INFO_JSON", "")
        }
        view.isSelected = !view.isSelected

        // The touch view is refreshed only after the prefs are written.
        binding?.boardTouchView?.refresh()
    }

    fun onClickCloseEdit(@Suppress("UNUSED_PARAMETER") view: View) {
        // Leaves edit mode by showing the default menu; boardInfo is kept.
        binding?.defaultMenuLayout?.visibility = View.VISIBLE
        binding?.editMenuLayout?.visibility = View.GONE
    }

    fun onClickEditBoardName(@Suppress("UNUSED_PARAMETER") view: View) {
        // The input view is prefilled with the current board name, or gets null when no board is
        // selected.
        val boardEditor = BoardInputView(requireContext(), boardInfo?.name)

        val dialog = MaterialDialog(requireContext()).apply {

            title(R.string.nav_menu_edit_board)

            customView(
                view = boardEditor,
                scrollable = true,
                horizontalPadding = true
            )

            positiveButton(android.R.string.ok) {
                Logger.d("board name : ${boardEditor.getBinding()?.nameEditText?.text.toString()}")
                // On OK the typed text becomes the in-memory name, and BoardInfo.rename then
                // stores it under the board's id. With no board selected, neither step runs.
                boardInfo?.name = boardEditor.getBinding()?.nameEditText?.text.toString()
                boardInfo?.let { BoardInfo.rename(context, it.id, it.name) }
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
        }

        // The keyboard is requested for the name field before the dialog is shown.
        CommonUtils.showKeyboard(
            requireContext(),
            boardEditor.getBinding()?.nameEditText!!
        )
        dialog.show()
    }

    fun onClickBoardList(@Suppress("UNUSED_PARAMETER") view: View) {
        val bundle = Bundle()
        // Opens the board list dialog with an empty bundle. A result delivered under
        // REQUEST_BOARD_LIST is handled by the listener set in initComponents.
        findNavController().navigate(R.id.action_to_boardListDialog, bundle)
    }

    fun onClickNewBoard(@Suppress("UNUSED_PARAMETER") view: View) {

        val boardInputView = BoardInputView(requireContext())
        val dialog = MaterialDialog(requireContext()).apply {

            title(R.string.dialog_title_equipment_picker)

            customView(
                view = boardInputView,
                scrollable = true,
                horizontalPadding = true
            )

            positiveButton(android.R.string.ok) {
                Logger.d("input : ${boardInputView.getBinding()?.nameEditText?.text.toString()}")
                // OK adds a board with the typed name. The new board is not selected here, so
                // boardInfo and the menus stay as they were.
                BoardInfo.add(context, boardInputView.getBinding()?.nameEditText?.text.toString())
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
        }

        CommonUtils.showKeyboard(
            requireContext(),
            boardInputView.getBinding()?.nameEditText!!
        )
        dialog.show()
    }

    fun onClickDraw(view: View) {
        // Turning drawing on unlocks drawView, shows the panel and slides it to 56 dp, the
        // collapsed height with the down arrow. Turning it off locks drawView and hides the panel.
        // The selected state flips afterwards, so it reflects the new mode.
        if (!view.isSelected) {

            binding?.drawView?.setLock(false)
            binding?.drawPanel?.visibility = View.VISIBLE

            animateDrawPanelHeight(binding?.drawPanel, true)

        } else {
            binding?.drawView?.setLock(true)
            binding?.drawPanel?.visibility = View.GONE

        }
        view.isSelected = !view.isSelected
    }

    fun onClickRemoveAds(view: View) {
        (activity as MainActivity).onClickRemoveAds(view)
    }

    fun onClickClearBoard(@Suppress("UNUSED_PARAMETER") view: View) {
        // Context is read once. When the fragment is detached it is null and no dialog opens.
        val currentContext = context

        if (currentContext != null) {
            val dialog = MaterialDialog(currentContext)
            dialog.message(R.string.guide_control)
            dialog.cancelable(true)
            dialog.positiveButton(android.R.string.ok) {
                // Confirming wipes the drawing, resets players and equipment on the touch view,
                // locks drawing and notifies MainActivity.
                binding?.drawView?.clearAll()
                binding?.boardTouchView?.resetPlayers()
                binding?.boardTouchView?.resetEquipment()
                lockDrawing()
                (activity as MainActivity).onBoardChanged()
            }
            dialog.negativeButton(android.R.string.cancel)
            dialog.show()
        }
    }

    fun onClickSetting(view: View) {
        (activity as MainActivity).onClickSetting(view)
    }

    fun onClickShare(view: View) {
        // The capture is posted to captureLayout's queue, so it runs on a later main-thread turn
        // after the click handler returns.
        binding?.captureLayout?.post { captureAndShareBoard() }
    }
}
