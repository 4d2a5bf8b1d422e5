/*
 * Requests runtime permissions from a transparent, full-screen activity that shows no content.
 * onCreate reads an FPPermissionParam and a callback code from the intent. requestPermissions then
 * queues one Runnable per permission type whose state is not 1, kept in insertion order and keyed
 * by the type's code. sendFirst runs only the head of the queue. Each entry leaves the queue
 * either at once, when its request returns a nonzero result, or later in
 * onRequestPermissionsResult, which then schedules the next head. Once the queue is empty,
 * checkQueue finishes the activity and hands the updated permission map and callback code to
 * FunPermissionsUtil.
 */
package com.milavia.sdk.base.permissions

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat

import com.obterex.sdk.tool.log.FunLog
import com.milavia.sdk.base.utils.FunPermissionsUtil
import com.lorlabex.tools.ThreadUtil

/**
 * 用透明Activity顶层窗口申请权限
 *
 */
class FPPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {
    private var param: FPPermissionParam? = null

    //可以根据多个请求的code来匹配
    private var callbackCode = 0

    /**
     * The shared static isFinish turns false as soon as an instance is constructed and stays false
     * until onDestroy sets it back.
     */
    init {
        isFinish = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparent()
        param = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent?.getParcelableExtra(
            PERMISSION_PARAM,
            FPPermissionParam::class.java
        )
        else intent?.getParcelableExtra(PERMISSION_PARAM)
        // Defaults to 0 when the extra is absent, and is passed back unchanged with the result so
        // the caller can match the answer to its request.
        callbackCode = intent?.getIntExtra(PERMISSION_CODE, callbackCode) ?: callbackCode
        FunLog.i("permissionParam: ${param ?: "null"}")
        val _param = param

        // A missing param or an empty permission map finishes at once and reports a null map
        // instead of requesting anything.
        if (_param == null || _param.permissions.isEmpty()) { // 无效权限参数
            callbackPermissions(null)
            return
        }

        requestPermissions(_param)
        overridePendingTransition()
    }

    /**
     * 设置透明窗体
     */
    private fun setTransparent() {
        this.setContentView(LinearLayout(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
        }) // 设置透明空视图
        try {
            // 设置内容全屏显示（与系统窗口重叠）
            WindowCompat.setDecorFitsSystemWindows(window, false)
            hideSystemNavigationBar() // 隐藏NavigationBar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!setTranslucent(true)) {
                    // 无法设置为透明时，改用全屏及半透明状态栏
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                }
            }
        } finally {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    fun requestPermissions(param: FPPermissionParam) {
        for ((t, value) in param.permissions) {
            // onRequestPermissionsResult removes entries by the system requestCode, so this key
            // must equal the code each type's request is made with, or the entry would never leave
            // the queue.
            if (value != 1) queueMap[t.code] =
                Runnable {
                    // A nonzero result, such as -1 when nothing could be requested, is recorded at
                    // once because no system callback will follow, and the next queued type starts.
                    val result = t.requestPermissions(this)
                    if (result != 0) { //有数据返回,负责移除见回调至onRequestPermissionsResult
                        param.updatePermissionState(t, result)
                        queueMap.remove(t.code)
                        sendFirst()
                    }
                    //返回0时保留在队列中,等待回调
                }
        }
        sendFirst()
    }

    private fun sendFirst() {
        if (queueMap.isEmpty()) {
            checkQueue()
            return
        }
        // Only the first entry runs; LinkedHashMap keeps insertion order, so types are requested
        // one at a time in the order of param.permissions.
        for (entry in queueMap.entries) {
            entry.value.run()
            break
        }
    }

    //检查权限申请队列
    private fun checkQueue() {
        if (param == null) {
            finishSelf()
            return
        }
        // Reports only when the queue is empty, so a tap that calls this while a request is still
        // pending does nothing.
        if (queueMap.isEmpty() && param != null && param!!.permissions != null) { //queue已都申请完毕,返回结果
            callbackPermissions(param!!.permissions)
        }
    }

    private fun callbackPermissions(result: Map<FPermissionType, Int>?) {
        // The isFinishing check keeps the result from being reported twice, for example when a
        // delayed tap check and the last permission result both reach this point.
        if (!isFinishing) {
            finishSelf()
            FunPermissionsUtil.callbackPermissions(callbackCode, result)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private val queueMap: MutableMap<Int, Runnable> = LinkedHashMap()

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions array leaves the entry queued, and the same head is requested again
        // after 500 ms.
        if (permissions.size == 0) { //未返回权限结果时,延迟重新申请
            ThreadUtil.runOnUI({ sendFirst() }, 500)
            return
        }
        queueMap.remove(requestCode)
        val permissionType: FPermissionType? = FPermissionType.getPermissionType(requestCode)
        //isResult==null表示未找到对应的权限类型
        val isResult = permissionType?.onRequestPermissionsResult(permissions, grantResults)
        // On a denial where the rationale can still be shown, the state is left as it was and the
        // type is not queued again. Only names for which the rationale call returns false mark the
        // type -1, and exceptions from that call are ignored.
        if (true == isResult) { //申请权限成功
            param?.updatePermissionState(permissionType)
        } else if (permissionType != null) { //申请失败或未申请
            val permissions2 = permissionType.getRequestPermission()
            if (permissions2 != null) for (permission in permissions2) {
                try {
                    //onRequestPermissionsResult中使用shouldShowRequestPermissionRationale返回false，表示用户点击了**不要询问**
                    //不会再显示权限申请弹框
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        param?.updatePermissionState(
                            permissionType,
                            -1
                        )
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Runs after the state update, so the next type is requested, or the final map is
        // reported, only once this result is recorded.
        ThreadUtil.runOnUI({ sendFirst() }, true)
    }

    private fun finishSelf() {
        finish()
        overridePendingTransition()
    }

    /**
     * 跳过其他动画(颜色设置无法清除透明状态)
     */
    private fun overridePendingTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0, 0, 0)
        } else overridePendingTransition(0, 0)
    }

    private fun hideSystemNavigationBar() {
        val uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = uiFlags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            params.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.setAttributes(params)
        }
    }

    /**
     * A tap on the transparent window rechecks the queue after 200 ms. This finishes the activity
     * if param is null, or reports the result if nothing is left queued.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            ThreadUtil.runOnUI(Runnable { this.checkQueue() }, 200)
        }
        return super.onTouchEvent(event)
    }

    /**
     * Back presses are swallowed, so the user cannot dismiss the activity before a result is
     * reported.
     */
    override fun onBackPressed() {}
    override fun onDestroy() {
        super.onDestroy()
        isFinish = true
    }

    companion object {
        const val PERMISSION_PARAM: String = "PermissionParam"
        const val PERMISSION_CODE: String = "PermissionCode"

        @JvmStatic
        var isFinish: Boolean = true
    }
}
