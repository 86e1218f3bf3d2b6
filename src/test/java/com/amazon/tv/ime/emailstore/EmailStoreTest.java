/*
 * Tests the stored email feature end to end. It covers the single-row content provider, clearing
 * on sign-out, the sign-in job that fetches the primary email from a profile server, and the retry
 * rules of the profile request. It also covers the validation and twelve-entry limit of the store,
 * the manage screen and the email test screen. A local HttpServer plays the profile server; the
 * job finds it through the PROFILE_URL_PROPERTY system property, which is cleared after each test.
 * The server counts requests in mRequests and records their queries in mQueries, and the store and
 * cache singletons are reset before every test.
 */
package com.amazon.tv.ime.emailstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.ImeApplication;
import com.amazon.tv.ime.JobRunner;
import com.amazon.tv.ime.R;
import com.amazon.tv.ime.ui.ManageStoredEmailActivity;
import com.amazon.tv.ime.ui.TestEmailKeyboardActivity;
import com.amazon.tv.ime.util.RetryableHttpRequest;
import com.amazon.tv.util.RetryDelayHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EmailStoreTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The server is set only by startServer and is stopped after each test.
     */
    private HttpServer mServer;
    /**
     * The handler compares this counter with its failure count, so setting it negative makes the
     * next requests fail too.
     */
    private final AtomicInteger mRequests = new AtomicInteger();
    /**
     * The handler adds to this list on the server's thread, so access is synchronized on the list.
     */
    private final List<String> mQueries = new ArrayList<String>();

    @Before
    public void freshStore() {
        // Nulling the singletons makes the wrapper and cache be built again for this test's
        // application, and registering no account starts each test signed out.
        EmailStorageWrapper.instance = null;
        StoredEmailCache.STOREDEMAILREPOSITORY = null;
        MAPAccountManager.registerAccount(null);
        // The support library keeps its job scheduler of an earlier test's application.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // The database outlives a test's application.
        EmailStorageWrapper.getInstance(mApp).saveEmails(new ArrayList<StoredEmail>());
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
        // Clearing the property keeps later tests from reaching this test's stopped server.
        System.clearProperty(PrimaryEmailRetrievalJobIntentService.PROFILE_URL_PROPERTY);
    }

    /**
     * A profile server on this machine that fails the first requests with the given status and
     * then answers the body.
     */
    private String startServer(final int failures, final int failStatus, final String body) throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/user/profile", exchange -> {
            synchronized (mQueries) {
                mQueries.add(exchange.getRequestURI().getQuery());
            }
            // With failures 2, requests 1 and 2 get failStatus with the busy body and request 3
            // gets 200 with the given body.
            boolean fail = mRequests.incrementAndGet() <= failures;
            byte[] bytes = (fail ? "{\"error\":\"busy\"}" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(fail ? failStatus : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        // The URL is built from the port actually bound.
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/user/profile";
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, about five
     * seconds. The final check then fails the test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private List<StoredEmail> stored() {
        return EmailStorageWrapper.getInstance(mApp).getEmailListFromStorageSorted();
    }

    private void store(String email, boolean primary) {
        // Calling run directly does the insert on the test thread, so the store is updated once
        // this returns.
        new StoredEmailCache.InsertEmailTask(StoredEmailCache.getInstance(), mApp, email, primary).run();
    }

    @Test
    public void theProviderKeepsOneRowThatEachInsertReplaces() {
        Uri uri = Uri.parse("content://com.amazon.tv.ime");
        ContentValues values = new ContentValues();
        values.put("emails", "[\"a\"]");
        // Both inserts go to the same URI; the query must show one row with id 0 holding only the
        // second value.
        mApp.getContentResolver().insert(uri, values);
        values.put("emails", "[\"b\"]");
        mApp.getContentResolver().insert(uri, values);
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("_id")));
            assertEquals("[\"b\"]", cursor.getString(cursor.getColumnIndex("emails")));
        }
    }

    @Test
    public void signingOutClearsTheStoredEmailsAndTheCache() {
        store("one@example.com", false);
        assertEquals(1, StoredEmailCache.getInstance().getEmailsAsStringArray().length);
        mApp.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.removed"));
        // Idling delivers the account-removed broadcast, which must empty both the database and
        // the in-memory cache.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored().isEmpty());
        assertEquals(0, StoredEmailCache.getInstance().getEmailsAsStringArray().length);
    }

    @Test
    public void signingInRunsTheJobThatStoresTheFetchedPrimaryEmail() throws Exception {
        System.setProperty(PrimaryEmailRetrievalJobIntentService.PROFILE_URL_PROPERTY,
                startServer(0, 200, "{\"email\":\" Owner@Example.COM\"}"));
        MAPAccountManager.registerAccount("account-1");
        // The token is stored under this package's access token key, and the profile query must
        // carry it as access_token=tok3n.
        TokenManagement.setToken("account-1", TokenKeys.getAccessTokenKeyForPackage(mApp.getPackageName()), "tok3n");
        // An existing email is stored first, so a successful job leaves two entries with the
        // primary sorted first.
        store("other@example.com", false);

        mApp.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = mApp.getSystemService(JobScheduler.class).getPendingJob(
                PrimaryEmailRetrievalJobIntentService.PRIMARY_EMAIL_SERVICE_JOB_ID);
        assertNotNull(job);
        assertEquals(PrimaryEmailRetrievalJobIntentService.class.getName(), job.getService().getClassName());

        // The test runs the scheduled service itself with the same job id and a work item carrying
        // the retrieval action.
        Intent work = new Intent(PrimaryEmailRetrievalJobIntentService.ACTION_PRIMARY_EMAIL_RETRIEVAL_SERVICE)
                .setClass(mApp, PrimaryEmailRetrievalJobIntentService.class);
        JobRunner runner = new JobRunner(PrimaryEmailRetrievalJobIntentService.class, job.getId(), new JobWorkItem(work)).start();
        assertTrue(runner.awaitFinished(5000));
        // Storing the fetched email finishes after the job does, so the database and then the
        // cache are polled.
        waitFor(() -> stored().size() == 2);
        assertEquals("owner@example.com", stored().get(0).mEmail);
        assertTrue(stored().get(0).mPrimary);
        assertEquals("access_token=tok3n&attributes=email", mQueries.get(0));
        waitFor(() -> StoredEmailCache.getInstance().getEmailsAsStringArray().length == 2);
    }

    @Test
    public void withoutASignedInAccountTheJobStoresNothing() throws Exception {
        System.setProperty(PrimaryEmailRetrievalJobIntentService.PROFILE_URL_PROPERTY,
                startServer(0, 200, "{\"email\":\"owner@example.com\"}"));
        Intent work = new Intent(PrimaryEmailRetrievalJobIntentService.ACTION_PRIMARY_EMAIL_RETRIEVAL_SERVICE);
        JobRunner runner = new JobRunner(PrimaryEmailRetrievalJobIntentService.class,
                PrimaryEmailRetrievalJobIntentService.PRIMARY_EMAIL_SERVICE_JOB_ID, new JobWorkItem(work)).start();
        assertTrue(runner.awaitFinished(5000));
        // The sleep leaves time for any late request before checking that the server was never
        // called.
        Thread.sleep(200);
        assertEquals(0, mRequests.get());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void theProfileRequestRetriesServerErrorsAndGivesUp() throws Exception {
        final List<String> emails = new ArrayList<String>();
        PrimaryEmailRetrievalManager manager = new PrimaryEmailRetrievalManager();
        manager.mCallback = emails::add;
        URL url = new URL(startServer(2, 503, "{\"email\":\"late@example.com\"}"));
        // Two 503 answers are retried and the third request succeeds, so the result is 1 after 3
        // requests and the callback gets the email.
        assertEquals(1, manager.new GetEmailRequest().makeRequest(url));
        assertEquals(3, mRequests.get());
        assertEquals("late@example.com", emails.get(0));

        // From -100 every request stays under the failure count of 2, so all of them fail.
        mRequests.set(-100);
        // The request gives up with 4 after seven attempts, moving the counter from -100 to -93.
        assertEquals(4, manager.new GetEmailRequest().makeRequest(url));
        assertEquals(-93, mRequests.get());

        mRequests.set(-100);
        manager.new GetEmailRequest().makeRequest(url);
        mServer.stop(0);
        mServer = null;
        mRequests.set(0);
        // A fresh server answers its first request with 404.
        URL refused = new URL(startServer(1, 404, "{}"));
        // A 404 returns 5 after one request with no retry, and the callback is not called again.
        assertEquals(5, manager.new GetEmailRequest().makeRequest(refused));
        assertEquals(1, mRequests.get());
        assertEquals(1, emails.size());

        // An error without a body is still a 4xx.
        mServer.createContext("/empty", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        assertEquals(5, manager.new GetEmailRequest().makeRequest(new URL(refused, "/empty")));
        // A redirect left to the request is followed, and the redirected answer is the result.
        mServer.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", refused.toString());
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // This request disables redirect following on its own connection and hands the response to
        // GetEmailRequest for processing.
        RetryableHttpRequest unfollowed = new RetryableHttpRequest(new RetryDelayHelper(new RetryDelayHelper.Builder())) {
            @Override
            public HttpURLConnection connect(URL to) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) to.openConnection();
                connection.setInstanceFollowRedirects(false);
                return connection;
            }

            @Override
            public void processResponse(InputStream inputStream) {
                manager.new GetEmailRequest().processResponse(inputStream);
            }
        };
        assertEquals(1, unfollowed.makeRequest(new URL(refused, "/moved")));
        // The /moved handler does not count requests, so the counter goes from 1 to 2; 2 exceeds
        // the one allowed failure, so the redirected request gets 200.
        assertEquals(2, mRequests.get());
    }

    @Test
    public void storedEmailsAreValidatedNormalisedUniqueAndAtMostTwelve() {
        // Trimmed and lowercased, the first entry matches the third; the invalid one is dropped
        // and the duplicate leaves one entry marked primary.
        store("  Mixed@Example.COM ", false);
        store("not an email", false);
        store("mixed@example.com", true);
        List<StoredEmail> emails = stored();
        assertEquals(1, emails.size());
        assertEquals("mixed@example.com", emails.get(0).mEmail);
        assertTrue(emails.get(0).mPrimary);
        // Thirteen more emails plus the primary make fourteen, and only twelve are kept.
        for (int i = 0; i < 13; i++) {
            store("user" + i + "@example.com", false);
        }
        emails = stored();
        assertEquals(12, emails.size());
        // The primary stays first; the others follow newest first.
        assertEquals("mixed@example.com", emails.get(0).mEmail);
        assertEquals("user12@example.com", emails.get(1).mEmail);
        assertTrue(emails.get(1).mLastUsed >= emails.get(2).mLastUsed);
    }

    @Test
    public void theManageScreenListsRemovesAndSaves() throws Exception {
        store("primary@example.com", true);
        store("second@example.com", false);
        // A fresh start loads the stored emails into the cache.
        StoredEmailCache.STOREDEMAILREPOSITORY = null;
        new ImeApplication().onCreate();
        ((ImeApplication) mApp).onCreate();
        // The cache is loaded off the test thread, so this waits until it holds both stored
        // emails.
        waitFor(() -> StoredEmailCache.getInstance().mEmails.size() == 2);

        ActivityController<ManageStoredEmailActivity> controller =
                Robolectric.buildActivity(ManageStoredEmailActivity.class).setup();
        ManageStoredEmailActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View primaryRow = list.getAdapter().getView(0, null, list);
        assertEquals("primary@example.com", ((TextView) primaryRow.findViewById(R.id.txt_listitem)).getText());
        // The primary row's remove button is invisible, so the primary cannot be removed here.
        assertEquals(View.INVISIBLE, primaryRow.findViewById(R.id.btn_remove).getVisibility());

        View secondRow = list.getAdapter().getView(1, null, list);
        // Removing the second row shrinks the list at once; the store changes only after the
        // confirm click.
        secondRow.findViewById(R.id.btn_remove).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Confirming finishes the screen and saves the shortened list to both the database and the
        // cache.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> stored().size() == 1 && StoredEmailCache.getInstance().mEmails.size() == 1);

        ManageStoredEmailActivity cancelled = Robolectric.buildActivity(ManageStoredEmailActivity.class).setup().get();
        ListView cancelledList = cancelled.findViewById(R.id.listview);
        cancelledList.getAdapter().getView(0, null, cancelledList);
        // Cancelling finishes the screen without saving, so the store still holds the one
        // remaining email.
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(1, stored().size());
    }

    @Test
    public void anEmptyListShowsTheEmptyText() {
        // The store was emptied in freshStore, so the screen shows the empty text and hides the
        // confirm button.
        ManageStoredEmailActivity activity = Robolectric.buildActivity(ManageStoredEmailActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_confirm).getVisibility());
    }

    @Test
    public void theTestScreenClearsItsEmailField() {
        TestEmailKeyboardActivity activity = Robolectric.buildActivity(TestEmailKeyboardActivity.class).setup().get();
        // The field uses the email text variation, and the clear button empties it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                activity.edittext_input.getInputType());
        activity.edittext_input.setText("someone@example.com");
        activity.btn_clear.performClick();
        assertEquals("", activity.edittext_input.getText().toString());
    }
}
