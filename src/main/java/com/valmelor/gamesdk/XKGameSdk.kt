/*
 * Static facade the game calls. Every call except setLogEnabled ends in the SdkImpl taken from
 * GameSdkImpl.sharedInstance, while setLogEnabled goes to Logger instead. The facade keeps no
 * state of its own, so login state, receivers and permission handling live in that shared
 * instance. The documented call points tie the calls to the host's lifecycle: attachBaseContext
 * belongs in Application, and the permission, create, pause, resume and permission-result calls
 * belong in the launcher Activity.
 */
package com.valmelor.gamesdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.Keep
import com.valmelor.gamesdk.internal.GameSdkImpl
import com.valmelor.gamesdk.internal.SdkImpl
import com.valmelor.gamesdk.util.Logger

/**
 * 游戏SDK接口类
 */
@Keep
object XKGameSdk {

    /**
     * Application的attachBaseContext方法的处理
     */
    @JvmStatic
    fun attachBaseContext(base: Context) {
        getImpl().attachBaseContext(base)
    }

    /**
     * 退出游戏
     */
    @JvmStatic
    fun exitGame() {
        // Only asks the implementation to show its exit guide; nothing here ends the process.
        getImpl().showExitGuide()
    }

    /**
     * Every public call delegates to the instance from GameSdkImpl.sharedInstance, which is fetched
     * again on each call.
     */
    @JvmStatic
    private fun getImpl(): SdkImpl = GameSdkImpl.sharedInstance

    /**
     * 获取当前登录的用户
     */
    @JvmStatic
    fun getLoggedUser(): UserToken? {
        return getImpl().getUserToken()
    }

    /**
     * 初始化SDK
     */
    @JvmStatic
    fun initialize(context: Context) {
        getImpl().initialize(context)
    }

    /**
     * 判断是否登录
     */
    @JvmStatic
    fun isLogged(): Boolean {
        // True exactly when getLoggedUser returns a UserToken, so it performs the same lookup each
        // time.
        return getLoggedUser() != null
    }

    /**
     * 启动登录
     */
    @JvmStatic
    fun launchLogin() {
        getImpl().showLogin()
    }

    /**
     * 执行支付
     */
    @JvmStatic
    fun launchPay(payRequest: PayRequest) {
        getImpl().pay(payRequest)
    }

    /**
     * 注销登录
     */
    @JvmStatic
    fun logout() {
        getImpl().logout()
    }

    /**
     * 注意 这里的Activity是游戏的Launcher Activity
     */
    @JvmStatic
    fun onMainActivityCreate(activity: Activity) {
        // The only work done on create is checkForUpdate with the given Activity.
        getImpl().checkForUpdate(activity)
    }

    /**
     * 注意 这里的Activity是游戏的Launcher Activity
     */
    @JvmStatic
    fun onMainActivityPause(activity: Activity) {
        getImpl().onActivityPaused(activity)
    }

    /**
     * 注意 这里的Activity是游戏的Launcher Activity
     */
    @JvmStatic
    fun onMainActivityResume(activity: Activity) {
        getImpl().onActivityResumed(activity)
    }

    /**
     * 需要在游戏的Launcher Activity的onRequestPermission方法中调用
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the arrays unchanged. The @Throws declaration makes Java callers handle
        // PackageManager.NameNotFoundException.
        getImpl().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 监听游戏SDK里的事件回调
     */
    @JvmStatic
    fun registerEventsReceiver(receiver: EventsReceiver) {
        // The receiver is held by the shared implementation, not by this object.
        getImpl().registerEventsReceiver(receiver)
    }

    /**
     * 上报角色信息
     */
    @JvmStatic
    fun reportRoleInfo(roleInfo: RoleInfo) {
        getImpl().reportRoleInfo(roleInfo)
    }

    /**
     * 请求权限
     * 需要在游戏的Launcher Activity的onCreate方法中调用
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissions(activity: Activity) {
        // Maps to requestStoragePermissions, so the permission set requested is chosen by the
        // implementation rather than by the caller.
        getImpl().requestStoragePermissions(activity)
    }

    /**
     * 设置是否打印日志
     */
    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        // This is the only call that does not touch the shared implementation.
        Logger.setLogEnabled(enabled)
    }
}
