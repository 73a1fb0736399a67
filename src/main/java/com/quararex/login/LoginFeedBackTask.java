/*
 * Applies the outcome of a login attempt to stored login state on a background thread.
 * doInBackground calls runFeedBack, which first settles and clears the shared FlagState, then
 * picks a reset from errorCode and resultCode, drops the current account for one result code, and
 * last resolves tokenAndGuid into a header saved through ConfigStore. Errors in the token step are
 * logged and swallowed, and the task's result is null.
 */
package com.quararex.login;

import android.content.Context;
import android.os.AsyncTask;

import com.quararex.wifilocating.netutil.StringUtils;

public final class LoginFeedBackTask extends AsyncTask {
    private int resultCode;
    private int errorCode;
    private boolean interactive;
    private Context context;
    private String tokenAndGuid;

    public LoginFeedBackTask(Context context, boolean interactive, int resultCode, String tokenAndGuid, int errorCode) {
        this.tokenAndGuid = tokenAndGuid;
        this.interactive = interactive;
        this.resultCode = resultCode;
        this.context = context;
        this.errorCode = errorCode;
    }

    private String runFeedBack() {
        // Only a nonzero resultCode runs these two flag steps, and they read FlagState before the
        // unconditional disable and reset below.
        if (this.resultCode != 0) {
            if (FlagState.isEnabled()) {
                FlagState.markReady();
            }

            if (FlagState.isActive()) {
                FlagState.pause();
            }
        }

        FlagState.setEnabled(false);
        FlagState.reset();
        // Every reset in this chain also needs a nonzero resultCode, so with resultCode 0 nothing
        // here changes; errorCodes other than 40, 401, 15, 33 and 43 fall through untouched.
        if (this.errorCode != 40 && this.errorCode != 401) {
            if (this.errorCode == 15) {
                if (this.resultCode != 0) {
                    // For errorCode 15 the action depends on connectivity: with a network only an
                    // account error code clears auto-login, and without one the login state is
                    // reset.
                    if (NetworkManager.isNetworkAvailable(this.context)) {
                        this.notifyLoginFailure();
                    } else {
                        ConfigStore.resetLoginState(this.context);
                    }
                }
            } else if (this.errorCode == 33) {
                if (this.resultCode != 0) {
                    ConfigStore.resetLoginState(this.context);
                }
            } else if (this.errorCode == 43 && this.resultCode != 0) {
                ConfigStore.resetSecurityState(this.context);
            }
        } else if (this.resultCode != 0) {
            this.notifyLoginFailure();
        }

        // This result code removes the current account regardless of the errorCode branch above.
        if (this.resultCode == -10256103) {
            Account currentAccount = ConfigStore.getCurrentAccount(this.context);
            if (currentAccount != null) {
                ConfigStore.removeAccount(this.context, currentAccount.getGuid());
            }
        }

        if (!StringUtils.isEmpty(this.tokenAndGuid)) {
            try {
                // the value has the form "token" or "token|guid"
                String tokenData = this.tokenAndGuid;
                Account account;
                String tokenInfo;
                // A separator only counts past position 0: "abc|g1" splits into token "abc" and
                // guid "g1", while "|g1" is passed whole as the token.
                if (tokenData.indexOf("|") > 0) {
                    String guid = tokenData.substring(tokenData.indexOf("|") + 1);
                    if (!StringUtils.isEmpty(guid)) {
                        account = ConfigStore.getAccountByGuid(this.context, guid);
                        // An unknown guid leaves tokenInfo null, so no header is saved.
                        if (account == null) {
                            Logger.error("LoginFeedBackTask", "not found guid " + guid);
                            tokenInfo = null;
                        } else {
                            tokenData = tokenData.substring(0, tokenData.indexOf("|"));
                            tokenInfo = TokenFetcher.fetchToken(tokenData, account, this.context);
                        }
                    } else {
                        // A trailing separator, as in "abc|", gives an empty guid, so the token
                        // "abc" is fetched with no account.
                        account = null;
                        tokenData = tokenData.substring(0, tokenData.indexOf("|"));
                        tokenInfo = TokenFetcher.fetchToken(tokenData, account, this.context);
                    }
                } else {
                    account = null;
                    tokenInfo = TokenFetcher.fetchToken(tokenData, account, this.context);
                }

                if (!StringUtils.isEmpty(tokenInfo)) {
                    // token info has the form "token|mobile|timestamp"
                    String[] parts = tokenInfo.split("\\|");
                    // Fewer than three parts throws here, and the catch below logs it, so nothing
                    // is saved.
                    String token = parts[0];
                    String mobile = parts[1];
                    String timestamp = parts[2];
                    Logger.verbose("LoginFeedBackTask", "mobile " + mobile + " tokentimestamp " + timestamp);
                    HeaderBuilder header;
                    // A mobile value starting with "s" gets a header built directly with the extra
                    // argument 3 and is not stored as the mobile; any other value goes through
                    // HeaderBuilder.create and is also saved as the mobile.
                    if (mobile.startsWith("s")) {
                        header = new HeaderBuilder(mobile, token, TimeUtils.parseLong(timestamp, 0L), 3);
                    } else {
                        header = HeaderBuilder.create(mobile, token, TimeUtils.parseLong(timestamp, 0L));
                        ConfigStore.saveMobile(this.context, mobile);
                    }

                    ConfigStore.saveToken(this.context, mobile, header);
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("LoginFeedBackTask", "LoginFeedBackTask error", e);
            }
        }

        return null;
    }

    private void notifyLoginFailure() {
        // Only codes that NetworkManager treats as account errors clear auto-login; other failures
        // change nothing.
        if (NetworkManager.isAccountErrorCode(this.resultCode)) {
            ConfigStore.resetAutoLogin(this.context);
        }

    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.runFeedBack();
    }

}
