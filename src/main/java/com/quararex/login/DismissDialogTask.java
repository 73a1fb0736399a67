/*
 * Runnable that dismisses NetworkManager.dialog and swallows any exception, including the
 * NullPointerException raised when the field is null.
 */
package com.quararex.login;

/**
 * 销毁对话框任务
 *
 */
final class DismissDialogTask implements Runnable{
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run(){
        try{
            NetworkManager.dialog.dismiss();
        } catch (Exception e){
            // ignore
        }
    }
}
