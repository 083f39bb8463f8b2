/*
 * Implements the SDK's public entry points as one shared instance that the game and its plugins
 * both call. initialize and attachBaseContext act only in the main process, where they set up the
 * plugin framework, crash reporting, plugin loading and lifecycle observation. showLogin, pay and
 * showExitGuide first check that the needed plugin is loaded, then start a plugin component by
 * class name. Plugin callbacks such as onLoginSuccess, logout and the pay results update the
 * shared userToken and floater state, then forward the outcome through EventsDispatcher. A weakly
 * held main activity hosts the permission and upgrade dialogs and the floater; it is replaced only
 * once it is gone.
 */
package com.valmelor.gamesdk.internal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import com.didi.virtualapk.PluginManager
import com.valmelor.gamesdk.EventsReceiver
import com.valmelor.gamesdk.PayRequest
import com.valmelor.gamesdk.RoleInfo
import com.valmelor.gamesdk.UserToken
import com.valmelor.gamesdk.internal.floater.Floater
import com.valmelor.gamesdk.internal.floater.FloaterWrapper
import com.valmelor.gamesdk.internal.http.ApiClient
import com.valmelor.gamesdk.internal.http.ApiResponse
import com.valmelor.gamesdk.internal.http.ApiResult
import com.valmelor.gamesdk.internal.ktx.toJson
import com.valmelor.gamesdk.internal.ktx.toMap
import com.valmelor.gamesdk.util.ChannelUtils
import com.valmelor.gamesdk.util.Logger
import com.valmelor.gamesdk.util.getAppName
import com.valmelor.gamesdk.util.hasPermissions
import com.valmelor.gamesdk.util.isMainProcess
import com.valmelor.gamesdk.util.getUserAgent
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import kotlin.system.exitProcess
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sdk 功能的公共方法.
 */
class GameSdkImpl private constructor() : PluginHost, SdkImpl {

    companion object {
        @JvmStatic
        val sharedInstance: GameSdkImpl
            get() {
                if (instance == null) {
                    synchronized(GameSdkImpl::class.java) {
                        if (instance == null) {
                            instance = GameSdkImpl()
                        }
                    }
                }
                return instance!!
            }

        private const val TAG = "XKGameSdk"

        private const val PERMISSION_REQUEST_CODE = 233

        /**
         * Null until sharedInstance is first read, then holds the single instance for the rest of
         * the process.
         */
        private var instance: GameSdkImpl? = null

        /**
         * Reads mContext directly rather than through getContext, so before initialize or
         * setContext it throws the lateinit access error instead of the explanatory
         * IllegalStateException.
         */
        @JvmStatic
        fun contextOf(impl: GameSdkImpl): Context = impl.mContext

        /**
         * Replaces any context stored by initialize; a null argument fails at the non-null
         * assertion.
         */
        @JvmStatic
        fun setContext(impl: GameSdkImpl, context: Context?) {
            impl.mContext = context!!
        }
    }

    /**
     * Set only by setFloaterImpl and cleared by logout; every use goes through a safe call, so
     * floater calls do nothing while it is null.
     */
    private var floater: Floater? = null

    private lateinit var mContext: Context

    //持有当前游戏的 mainActivity 的弱引用，在其销毁前不改写
    private var mainActivityRef: WeakReference<Activity>? = null

    /**
     * Non-null from onLoginSuccess until logout, and reportRoleInfo sends nothing while it is
     * null.
     */
    private var userToken: UserToken? = null

    //初始化
    override fun initialize(context: Context) {
        // In a subprocess mContext is never set here, so getContext there throws unless setContext
        // is called.
        if (!isMainProcess(context)) {
            Logger.debug(TAG, "Call form subprocess, ignore.")
            return
        }

        Logger.debug(TAG, "initialize SDK.")
        this.mContext = context

        Logger.debug(TAG, getUserAgent(context))

        CrashReporter.install(context)

        // Later calls do not rely on this having finished: showLogin, pay and showExitGuide ask
        // PluginChecker on each call.
        PluginLoader.loadPluginsAsync(context)

        AppLifecycleObserver.observe(context)
    }

    override fun getAppId() = AppConfig.getAppId()

    override fun getAppKey() = AppConfig.getAppKey()

    /**
     * Derived from the context, so it throws the same IllegalStateException as getContext before
     * initialize.
     */
    override fun getChannelId(): String = ChannelUtils.getChannel(getContext())

    override fun getContext(): Context {
        if (!::mContext.isInitialized) {
            throw IllegalStateException("Did you forget call the `initialize(Context)` method?")
        }
        return mContext
    }

    override fun getMainActivity(): Activity? = mainActivityRef?.get()

    override fun getUserToken()= userToken

    override fun showLogin() {
        if (!PluginChecker.isLoginLoaded(getContext())) {
            Logger.err(TAG, "Plugin login not load.")
            return
        }

        val intent = Intent()
        // getContext may not be an activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start
        // an activity from such a context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setClassName(getContext(), Constants.LOGIN_ACTIVITY_CLASS_NAME)
        // A start failure is only logged; no event reaches the receivers.
        try {
            getContext().startActivity(intent)
        } catch (e: Exception) {
            Logger.err(TAG, "Start ExitGameGuideActivity error", e)
        }
    }

    override fun showExitGuide() {
        // Exit guide depends on the base plugin, not the login plugin.
        if (!PluginChecker.isBaseLoaded(getContext())) {
            Logger.err(TAG, "Plugin base not load.")
            return
        }

        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setClassName(getContext(), Constants.EXIT_GAME_ACTIVITY_CLASS_NAME)
        try {
            getContext().startActivity(intent)
        } catch (e: Exception) {
            Logger.err(TAG, "Start ExitGameGuideActivity error", e)
        }
    }

    override fun registerEventsReceiver(receiver: EventsReceiver) {
        EventsDispatcher.addReceiver(receiver)
    }

    override fun pay(payRequest: PayRequest) {

        // A missing login plugin only logs, so receivers get no pay-failed event in this case,
        // unlike a failed validation below.
        if (!PluginChecker.isLoginLoaded(getContext())) {
            Logger.err(TAG, "Plugin login not load.")
            return
        }

        // The validation result destructures into a success flag and an error text, which becomes
        // the pay-failed message.
        val (success, error) = validatePayRequest(payRequest)
        if (!success) {
            EventsDispatcher.dispatchPayFailed(error)
            return
        }

        val intent = Intent()
        // The pay component receives the whole request as JSON under KEY_PAY_REQUEST_JSON.
        intent.putExtra(Constants.KEY_PAY_REQUEST_JSON, payRequest.toJson())
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setClassName(getContext(), Constants.PAY_ACTIVITY_CLASS_NAME)
        try {
            getContext().startActivity(intent)
        } catch (e: Exception) {
            Logger.err(TAG, "Start ExitGameGuideActivity error", e)
        }
    }

    /**
     * The request is queued asynchronously and its outcome is only logged by
     * RoleInfoReportCallback, so no event is dispatched either way.
     */
    override fun reportRoleInfo(roleInfo: RoleInfo) {
        // 仅在已登录时上报
        if (userToken != null) {
            // userToken is set by onLoginSuccess and cleared by logout, so role info is sent only
            // while a user is logged in.
            ApiClient.apiService.updateGameRole(roleInfo.toMap())
                .enqueue(RoleInfoReportCallback())
        }
    }

    /**
     * 用于请求对资源目录进行读写的权限的封装.
     */
    override fun requestStoragePermissions(activity: Activity) {
        // Remembered before asking, so showPermissionDeniedDialog later has an activity to show
        // on.
        rememberActivity(activity)

        val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Android 10 及以上不再申请 READ_PHONE_STATE
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            //旧版 Android 还需要 READ_PHONE_STATE 权限
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            )
        }

        // If every permission is already held, activation is reported at once and no system prompt
        // appears. Otherwise the answer arrives only if the host forwards it to
        // onRequestPermissionsResult.
        if (hasPermissions(getContext(), *perms)) {
            Logger.debug(TAG, "Has perms")

            // 已经有权限，执行激活
            onPermissionsGranted()
        } else {
            // The same request code is what onRequestPermissionsResult matches, so results for
            // other codes are ignored there.
            ActivityCompat.requestPermissions(activity, perms, PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Granted stays true only if no entry is DENIED; for example results [GRANTED, DENIED,
            // GRANTED] give false and lead to the denied dialog.
            var granted = true
            for (r in grantResults) {
                if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false
                }
            }
            Logger.debug(TAG, "Request permissions result:$granted")

            if (granted) {
                onPermissionsGranted()
            } else {
                showPermissionDeniedDialog()
            }
        }
    }

    override fun checkForUpdate(activity: Activity) {
        rememberActivity(activity)

        // The lambda runs with the newer version found by checkUpdate and shows the upgrade dialog
        // on the remembered activity.
        checkUpdate { newVersion ->
            showUpgradeDialog(newVersion)
        }
    }

    override fun attachBaseContext(base: Context) {
        if (!isMainProcess(base)) {
            return
        }

        Logger.debug(TAG, "Initialize plugin framework.")
        // Plugin framework setup happens only in the main process, matching initialize.
        PluginManager.getInstance(base).init()


    }

    override fun onActivityResumed(activity: Activity) {
        // A resumed activity becomes the remembered one only if the previous one is destroyed or
        // collected.
        rememberActivity(activity)
        floater?.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        floater?.onPause()
    }

    override fun onLoginSuccess(userToken: UserToken) {
        // The token is stored before receivers are notified, so a receiver reading getUserToken
        // during dispatch sees the new value.
        this.userToken = userToken

        // The floater appears only if both a live main activity and a floater implementation
        // exist.
        mainActivityRef?.get()?.let {
            floater?.show(it)
        }
        EventsDispatcher.dispatchLoginSuccess(userToken)
    }

    override fun onPayFailed(error: String) {
        EventsDispatcher.dispatchPayFailed(error)
    }

    override fun onPaySuccess(amount: Int) {
        EventsDispatcher.dispatchPaySuccess()
    }

    override fun onLoginFailed() {
        EventsDispatcher.dispatchLoginFailed()
    }

    override fun onNewRegisterUser() {
        Logger.debug(TAG, "An new register user.")
    }

    override fun onExitGame() {
        // Plugin and local services are stopped before receivers hear of the exit; userToken and
        // floater are left as they are.
        ServiceManager.stopPluginServices(getContext())
        ServiceManager.stopLocalService(getContext())

        EventsDispatcher.dispatchExitGame()
    }

    override fun setFloaterImpl(floater: Floater) {
        // Only the first implementation is kept; later calls are ignored until logout clears the
        // field.
        if (this.floater == null) {
            this.floater = FloaterWrapper(floater)
        }
    }

    override fun toggleFloater() {
        floater?.toggle()
    }

    override fun updateFloater() {
        floater?.update()
    }

    override fun logout() {
        // Logout order: hide and drop the floater so the next setFloaterImpl takes effect, then
        // clear the token so role reports stop, notify observers, stop plugin services, and
        // finally dispatch.
        floater?.hide()
        floater = null
        userToken = null

        LogoutAwareObservable.onLogout()

        ServiceManager.stopPluginServices(getContext())

        EventsDispatcher.dispatchLogout()
    }

    private fun showUpgradeDialog(version: AppVersion) {
        // Nothing is shown without a live main activity or with an empty download URL.
        getMainActivity()?.let {
            if (version.downloadUrl.isNullOrEmpty()) {
                Logger.err(TAG, "New version download url is null.")
                return@let
            }

            // Material alert theme on Lollipop and later, device-default dialog theme before.
            val themeId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.R.style.Theme_Material_Light_Dialog_Alert
            } else {
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
            }

            AlertDialog.Builder(it, themeId)
                .setTitle("版本升级")
                .setMessage("发现新版本，是否更新？")
                .setPositiveButton(
                    "立即更新",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // The download URL travels as intent data to the upgrade service,
                            // started by class name.
                            val intent = Intent()
                            intent.data = Uri.parse(version.downloadUrl)
                            intent.setClassName(
                                getContext(),
                                Constants.VERSION_UPGRADE_SERVICE_CLASS_NAME
                            )
                            getContext().startService(intent)
                        }
                    })
                .setNegativeButton(if (version.forceUpdate != 1) "取消" else null, null)
                .setCancelable(version.forceUpdate != 1)
                .show()
        }

    }

    private fun rememberActivity(activity: Activity) {
        // The activity passed in by requestStoragePermissions, checkForUpdate or onActivityResumed
        // replaces the remembered one only once that one is destroyed or collected, so dialogs and
        // the floater use the game's live main activity.
        val remembered = mainActivityRef?.get()
        if (remembered == null || remembered.isDestroyed) {
            mainActivityRef = WeakReference(activity)
        }
    }

    private fun showPermissionDeniedDialog() {
        // Without a remembered activity the denial passes silently.
        val mainActivity = mainActivityRef?.get() ?: return

        val themeId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.R.style.Theme_Material_Light_Dialog_Alert
        } else {
            android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
        }

        // The app name fills the settings path shown in the message.
        val appName = getAppName(getContext())
        AlertDialog.Builder(mainActivity, themeId)
            .setTitle("权限申请")
            .setMessage("在设置-应用-$appName-权限中开启储存空间与电话权限，以便正常使用。（有关授权仅用于存储游戏相关操作）")
            .setCancelable(false)
            .setPositiveButton("去设置", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // After opening the settings page the activity finishes and the process ends
                    // with status 0, so the game must be relaunched to pick up changed
                    // permissions.
                    openAppSettings(mainActivity)
                    mainActivity.finish()
                    exitProcess(0)
                }
            })
            .setNegativeButton("取消", SettingsCancelListener(mainActivity))
            .show()
    }

    /**
     * Reached from both the already-held path and a granted result, so activation is reported on
     * every call that ends granted.
     */
    private fun onPermissionsGranted() {
        // 执行激活
        ActivationReporter.reportActivation(getContext())
    }

    private fun openAppSettings(activity: Activity) {
        // Opens this package's app details page in a new task.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Maps a role report response into an ApiResult; only the success case is logged.
     */
    class RoleInfoReportCallback : Callback<ApiResponse<Void>> {

        override fun onResponse(
            call: Call<ApiResponse<Void>>,
            resp: Response<ApiResponse<Void>>
        ) {
            // Responses of cancelled calls are dropped.
            if (call.isCanceled) {
                return
            }

            // Non-2xx gives ERR_SERVICE, a missing body ERR_CONNECT, and a nonzero code the
            // server's message and code; for example HTTP 200 with code 1001 becomes
            // Error(message, 1001). Code 0 gives Nil when data is null and Success otherwise.
            val result = if (!resp.isSuccessful) {
                ApiResult.Error(Constants.ERR_SERVICE)
            } else {
                val data = resp.body()
                if (data == null) {
                    ApiResult.Error(Constants.ERR_CONNECT)
                } else if (data.code != 0) {
                    ApiResult.Error(data.message, data.code)
                } else if (data.data == null) {
                    ApiResult.Nil()
                } else {
                    ApiResult.Success(data.data)
                }
            }

            when (result) {
                is ApiResult.Success -> {
                    Logger.debug(TAG, "Report RoleInfo success.")
                }
            }
        }

        override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
            // The stack trace is printed before the cancel check, so cancelled calls print it too.
            tr.printStackTrace()
            if (call.isCanceled) {
                return
            }

            // A socket timeout maps to ERR_CONNECT_TIMEOUT, and any other throwable maps to
            // ERR_CONNECT.
            val errorMsg = if (tr is SocketTimeoutException) Constants.ERR_CONNECT_TIMEOUT else Constants.ERR_CONNECT

            val result: ApiResult<Void> = ApiResult.Error(errorMsg)

            when (result) {
                is ApiResult.Success -> {
                    Logger.debug(TAG, "Report RoleInfo success.")
                }
            }
        }
    }
}
