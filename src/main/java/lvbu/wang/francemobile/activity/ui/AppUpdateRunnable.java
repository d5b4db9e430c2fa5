/*
 * Carries an activity and an app-version record so that, when run, an UpdateManager built on the
 * activity checks the record's version code, download path and notes for an update.
 */
package lvbu.wang.francemobile.activity.ui;

import lvbu.wang.francemobile.bean.AppVersionBean;
import lvbu.wang.francemobile.manager.UpdateManager;

/**
 * 更新任务
 */
class AppUpdateRunnable implements Runnable {
    final MainActivity mainActivity;
    final AppVersionBean appVersionBean;

    AppUpdateRunnable(MainActivity mainActivity, AppVersionBean appVersionBean) {
        this.mainActivity = mainActivity;
        this.appVersionBean = appVersionBean;
    }

    /**
     * Reads the bean's getters only when run executes, not at construction time.
     */
    @Override
    public void run() {
        //开始更新
        UpdateManager updateManager = new UpdateManager(this.mainActivity);
        //检查软件更新
        updateManager.checkUpdate(appVersionBean.getVerCode(), appVersionBean.getDownloadPath(),
                appVersionBean.getAnnotation(),false);
    }
}
