/*
 * Exercises portal login in BeWebViewActivity. load types a test domain into the activity's field
 * and clicks one of the field's sibling buttons, then returns the WebViewBackstage whose shadow
 * records loaded URLs, clients and the WebLogin JavaScript interface. The tests then play the
 * page's part: they finish loading, call showDialogEdit, answer the dialog through answer, and
 * check the javascript: URL the app loads back, which calls bootOperation with the chosen
 * operation. The dialog and the reply to it appear only after the main looper runs, so answer
 * idles before and after the click.
 */
package com.quararex.wifilocating.ui.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.ui.activity.BeWebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static WebViewBackstage load(String testDomain) {
        BeWebViewActivity screen = Robolectric.buildActivity(BeWebViewActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.act_bewebview_testdomain)).setText(testDomain);
        ViewGroup buttons = (ViewGroup) screen.findViewById(R.id.act_bewebview_testdomain).getParent();
        // The child at index 2 is clicked for an empty domain and the child at index 1 otherwise;
        // the indexes follow the order of the field's parent layout.
        buttons.getChildAt(testDomain.isEmpty() ? 2 : 1).performClick();
        return screen.findViewById(R.id.act_bewebview_webview);
    }

    private static AlertDialog answer(JsInterfaceWebLogin login, String text, int button) {
        // Idling first shows the dialog that showDialogEdit queued, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        // Idling again runs what the button click queued, such as the loadUrl back to the page or
        // a new dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void configuredPortalPageAsksForTheAccountAndLogsIn() throws Exception {
        WebViewBackstage web = load("");
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://portal.example/app2/login.html?mac="));
        // loading stays true while the login page is open.
        assertTrue(web.loading);

        // Finishing the login page makes the client load a javascript: URL into it.
        page.getWebViewClient().onPageFinished(web, url);
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:"));
        JsInterfaceWebLogin login = (JsInterfaceWebLogin) page.getJavascriptInterface("WebLogin");
        login.showDialogEdit("Portal login", "account", "login", "Account");
        answer(login, "guest", DialogInterface.BUTTON_POSITIVE);
        // bootOperation gets an empty first argument and, as its second, the operation passed to
        // showDialogEdit.
        assertEquals("javascript:bootOperation(\"\",\"login\");", page.getLastLoadedUrl());
        // getData is JSON that holds the typed text under the key given as showDialogEdit's second
        // argument.
        assertEquals("guest", new JSONObject(login.getData()).getString("account"));
        assertEquals("login", login.getOperation());

        page.getWebViewClient().onPageFinished(web, "http://portal.example/app2/check.html");
        // Finishing any other page clears loading.
        assertFalse(web.loading);
    }

    @Test
    public void emptyInputAsksAgainAndCancelBootsTheCancelOperation() {
        // A plain http test domain still leads to the configured login page.
        WebViewBackstage web = load("http://wifi02.service.example/");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://portal.example/app2/login.html"));
        JsInterfaceWebLogin login = (JsInterfaceWebLogin) shadowOf(web).getJavascriptInterface("WebLogin");
        login.showDialogEdit("Portal login", "account", "login", "Account");
        AlertDialog first = answer(login, "", DialogInterface.BUTTON_POSITIVE);
        // An empty answer with OK is not accepted: the dialog is shown again instead.
        assertTrue(ShadowAlertDialog.getLatestDialog() != first);
        answer(login, "", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:bootOperation(\"\",\"cancel\");", shadowOf(web).getLastLoadedUrl());
        // After a cancel, no account is stored in the data.
        assertFalse(login.getData().contains("account"));
    }

    @Test
    public void aSecureAddressLoadsTheConfiguredPage() {
        WebViewBackstage web = load("https://wifi02.service.example/");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://portal.example/app2/login.html"));
    }

    @Test
    public void thePagesConfirmAndPromptAreAnswered() {
        WebViewBackstage web = load("");
        String url = shadowOf(web).getLastLoadedUrl();
        final List<JsResult> answered = new ArrayList<JsResult>();
        // Both results share one receiver, which is called as each result is confirmed or
        // cancelled, so the list records the order in which they were answered.
        JsResult.ResultReceiver receiver = answered::add;
        JsResult confirm = new JsResult(receiver);
        JsPromptResult prompt = new JsPromptResult(receiver);
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // Returning true tells the WebView that the client handled the dialog itself.
        assertTrue(client.onJsConfirm(web, url, "Log in?", confirm));
        assertTrue(client.onJsPrompt(web, url, "Account", "guest", prompt));
        assertEquals(Arrays.asList(confirm, prompt), answered);
        assertTrue(confirm.getResult());
        // The client confirms the confirm dialog and accepts the prompt's default value.
        assertEquals("guest", prompt.getStringResult());
    }
}
