/*
 * Holds the permission names for one permission type and checks whether all of them are granted,
 * starts the system request and judges the grant results. requestPermissions returns 0 when a
 * result callback is expected and -1 when nothing was requested. FPPermissionActivity relies on
 * that split to decide whether to wait or move on. Subclasses can override getRequestPermission to
 * change the names that the check and request use.
 */
package com.milavia.sdk.base.permissions

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.obterex.sdk.tool.util.FPTool
import com.obterex.sdk.tool.log.FunLog
import com.lorlabex.tools.ThreadUtil

open class PermissionHandle(vararg permissions: String) {
    open val permissions: Array<out String>
    private val requestCode: Int = 100

    init {
        this.permissions = permissions
    }

    /**
     * 获取要申请的权限
     *
     * @return
     */
    open fun getRequestPermission(): Array<out String> {
        return permissions
    }

    /**
     * 获取权限结果
     *
     * @return 0:未获取 1:已获取
     */
    open fun checkPermission(): Int {
        val permissions: Array<out String> = getRequestPermission()
        // An empty list counts as granted, so a type with nothing to ask for returns 1.
        if (permissions.isEmpty()) return 1 //没有权限申请，默认已授权

        for (permission in permissions) {
            val result: Int
            try {
                // Checks against the top activity from FPTool; any exception here counts as not
                // granted.
                result = ContextCompat.checkSelfPermission(FPTool.getTopActivity(), permission)
            } catch (e: Exception) { //权限错误
                FunLog.e("checkPermission err: " + permission, e)
                return 0
            }
            // A single missing permission makes the whole type return 0.
            if (result != PackageManager.PERMISSION_GRANTED) return 0
        }
        return 1
    }

    open fun requestPermissions(requestCode: Int, activity: Activity): Int {
        val permissions: Array<out String> = getRequestPermission()
        if (permissions.isEmpty()) return -1 //未申请
        try {
            // Below API 23 the results come from PackageManager.checkPermission and are posted to
            // the activity's own callback on the UI thread. That keeps the same asynchronous flow
            // as a real system request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, requestCode)
            } else if (activity is ActivityCompat.OnRequestPermissionsResultCallback) {
                ThreadUtil.runOnUI(Runnable {
                    val grantResults = IntArray(permissions.size)
                    val packageManager =
                        activity.packageManager
                    val packageName =
                        activity.packageName

                    for (i in permissions.indices) {
                        grantResults[i] = packageManager.checkPermission(
                            permissions[i],
                            packageName
                        )
                    }

                    activity.onRequestPermissionsResult(
                        requestCode, permissions, grantResults
                    )
                }, true)
            }
            return 0 //回调自己执行方法
        } catch (e: Exception) {
            return -1 //未申请
        }
    }

    /**
     * 权限回调结果
     *
     * @param permissions
     * @param grantResults
     * @return true: 申请成功  false:申请失败
     */
    open fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray): Boolean {
        if (permissions.isEmpty()) return false //获取到的permissions不对，需特殊处理

        for (i in permissions.indices) {
            val permission = permissions[i]
            // Compares against the constructor's permissions, not getRequestPermission(), and
            // ignores names outside them. For example, results for [A, B] with only A owned return
            // true when A is granted, even if B was denied.
            if (this.permissions.contains(permission)) { //是当前需要获取的权限
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) return false //false表示未申请 或 拒绝
            }
        }
        return true
    }
}
