/*
 * Robolectric tests check five things: the QR bitmap decodes back to its text, the token provider
 * picks its account, the session-info request carries the token header, marketplaces map to their
 * regions, and the preferred-marketplace providers update on account broadcasts. Account, token,
 * attribute and marketplace values live in static registries that persist across tests in one JVM.
 * The After method therefore clears the account and marketplace ones. The local HTTP server is
 * kept in a field so that cleanup can stop it even when an assertion fails midway.
 */
package com.amazon.tv.ime.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.amazon.android.util.MarketplaceServiceUtil;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.network.SessionInfoAPIInterceptor;
import com.amazon.tv.ime.pfm.AuthenticationChangedReceiver;
import com.amazon.tv.ime.pfm.CustomerStorePfmProvider;
import com.amazon.tv.ime.pfm.MarketplaceUtilPfmProvider;
import com.amazon.tv.ime.pfm.ReceiverRegistrationHelper;
import com.amazon.tv.ime.qrcode.models.FetchSessionInfoApi;
import com.amazon.tv.ime.types.AmazonMarketplace;
import com.amazon.tv.ime.types.AwsRegion;
import com.amazon.tv.ime.types.SessionInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrCodeAndMarketplaceTest {
    /**
     * The Robolectric application serves as the Context for every object built here and supplies
     * the package name that keys the access token.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Null in every test except the session-info one, which is why reset checks it before
     * stopping.
     */
    private HttpServer mServer;
    /**
     * Written by the server's handler when the request arrives and read by the test after the
     * synchronous call returns.
     */
    private String mAuthHeader;

    /**
     * The account, profile-0 mapping and marketplace are static, so without this a value
     * registered in one test would still be visible in the next.
     */
    @After
    public void reset() {
        if (mServer != null) {
            // A delay of 0 closes the listener without waiting for open exchanges to finish.
            mServer.stop(0);
        }
        MAPAccountManager.registerAccount(null);
        MultipleAccountManager.setPrimaryAccount(0, null);
        MarketplaceServiceUtil.setPfm(null);
    }

    @Test
    public void theQrCodeBitmapDecodesBackToItsText() throws Exception {
        // Asks for a 200-pixel code drawn opaque black on opaque white, so the decoder sees full
        // contrast.
        Bitmap bitmap = QRCodeGenerator.generateQrCodeBitMap("https://example.com/pair?code=4711", 200,
                0xFF000000, 0xFFFFFFFF);
        int size = bitmap.getWidth();
        // A white border stands in for the quiet zone that the generator leaves out.
        int border = 20;
        // The padded square is size plus a border on each side; for a 200-pixel bitmap that is 240
        // × 240 = 57,600 pixels, all white to start.
        int[] pixels = new int[(size + 2 * border) * (size + 2 * border)];
        java.util.Arrays.fill(pixels, 0xFFFFFFFF);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major copy: each source pixel moves right and down by the border, with the
                // padded width as the row stride.
                pixels[(y + border) * (size + 2 * border) + x + border] = bitmap.getPixel(x, y);
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(size + 2 * border, size + 2 * border, pixels);
        // HybridBinarizer turns luminance into black and white; decode throws if no code is found,
        // which is why the test declares Exception.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        assertEquals("https://example.com/pair?code=4711", text);
        // Empty text yields no bitmap at all, whatever colours are passed.
        assertNull(QRCodeGenerator.generateQrCodeBitMap("", 200, 0, 0));
    }

    @Test
    public void theTokenProviderPrefersTheProfilesPrimaryAccount() {
        // The key setToken must use so that the provider's own lookup for this package finds the
        // token.
        String key = TokenKeys.getAccessTokenKeyForPackage(mApp.getPackageName());
        TokenProvider provider = new TokenProvider(new TokenManagement(mApp), new MultipleAccountManager(mApp),
                new MAPAccountManager(mApp), mApp.getPackageName());
        // With no account registered anywhere, both the id and the token are null.
        assertNull(provider.getAccountDirectedId());
        assertNull(provider.getMapToken());

        // With only the plain signed-in account present, that account is the one reported.
        MAPAccountManager.registerAccount("fallback-account");
        assertEquals("fallback-account", provider.getAccountDirectedId());
        // Once profile 0 maps to an account, that account wins over the fallback. The token is
        // stored under it, so getMapToken returning it shows the lookup uses the profile account.
        MultipleAccountManager.setPrimaryAccount(0, "profile-account");
        TokenManagement.setToken("profile-account", key, "profile-token");
        assertEquals("profile-account", provider.getAccountDirectedId());
        assertEquals("profile-token", provider.getMapToken());
    }

    @Test
    public void theSessionInfoRequestCarriesTheTokenHeader() throws Exception {
        // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/getQRCode", exchange -> {
            mAuthHeader = exchange.getRequestHeaders().getFirst("firetvwebapp-auth-token");
            byte[] body = "{\"client_id\":\"tv\",\"qr_token\":\"abc\",\"token_expiration\":60,\"topic\":\"t\"}"
                    .getBytes(StandardCharsets.UTF_8);
            // Declaring the exact body length sends a fixed-length response, and closing the
            // stream completes the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        // Retrofit rejects a base URL that does not end in a slash, hence the trailing "/".
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        FetchSessionInfoApi api = new Retrofit.Builder().baseUrl(base)
                .client(new OkHttpClient.Builder().addInterceptor(new SessionInfoAPIInterceptor("map-token")).build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(FetchSessionInfoApi.class);
        // execute runs synchronously on the test thread, so the handler has already run and
        // recorded the header when it returns.
        SessionInfo info = api.fetchSessionInfo().execute().body();
        assertEquals("map-token", mAuthHeader);
        assertEquals("abc", info.getQrToken());
        // Gson maps the snake_case JSON fields onto SessionInfo, here 60 for token_expiration.
        assertEquals(60, info.getTokenExpiration());

        FetchSessionInfoApi withoutToken = new Retrofit.Builder().baseUrl(base)
                .client(new OkHttpClient.Builder().addInterceptor(new SessionInfoAPIInterceptor(null)).build())
                .addConverterFactory(GsonConverterFactory.create()).build().create(FetchSessionInfoApi.class);
        // A null token gives no response: execute throws IllegalArgumentException instead.
        assertThrows(IllegalArgumentException.class, () -> withoutToken.fetchSessionInfo().execute());
    }

    @Test
    public void marketplacesMapToTheirRegions() {
        assertEquals(AwsRegion.NA, AmazonMarketplace.US.awsRegion);
        assertEquals(AwsRegion.EU, AmazonMarketplace.IN.awsRegion);
        assertEquals(AwsRegion.FE, AmazonMarketplace.JP.awsRegion);
        // AU's region constant carries the region string asserted here, separate from the NA/EU/FE
        // mappings checked above.
        assertEquals("us_west_2", AmazonMarketplace.AU.awsRegion.awsRegion);
        // Every constant's id must be "A" plus 12 or 13 uppercase letters or digits, and the enum
        // name is the failure message so a bad constant is identified.
        for (AmazonMarketplace marketplace : AmazonMarketplace.values()) {
            assertTrue(marketplace.name(), marketplace.pfm.matches("A[0-9A-Z]{12,13}"));
        }
    }

    @Test
    public void thePfmProvidersAndTheAccountReceiver() {
        // The dependencies are assigned straight into fields, so this test builds the provider
        // without any injection.
        CustomerStorePfmProvider customerStore = new CustomerStorePfmProvider();
        customerStore.mapAccountManager = new MAPAccountManager(mApp);
        customerStore.customerAttributeStore = new CustomerAttributeStore(mApp);
        // With no account signed in, fetchPfm leaves the "NULL_PFM" sentinel.
        customerStore.fetchPfm();
        assertEquals("NULL_PFM", customerStore.getPfm());

        // An account whose attribute cannot be read keeps the last value.
        MAPAccountManager.registerAccount("account-1");
        customerStore.fetchPfm();
        assertEquals("NULL_PFM", customerStore.getPfm());

        // Registering every action the receiver lists means any of the account broadcasts reaches
        // it.
        AuthenticationChangedReceiver receiver = new AuthenticationChangedReceiver(customerStore);
        IntentFilter filter = new IntentFilter();
        for (String action : receiver.MAP_BROADCASTS_INTENTS) {
            filter.addAction(action);
        }
        ReceiverRegistrationHelper.registerReceiver(mApp, receiver, filter);
        // The attribute is set before the broadcast so that the refetch the broadcast triggers can
        // find it.
        CustomerAttributeStore.setAttribute("account-1", "PFM", "A1F83G8C2ARO7P");
        mApp.sendBroadcast(new Intent("com.amazon.dcp.sso.action.account.added"));
        // Robolectric's main looper is paused, so the broadcast is delivered and the PFM refetched
        // only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A1F83G8C2ARO7P", customerStore.getPfm());

        MarketplaceUtilPfmProvider marketplace = new MarketplaceUtilPfmProvider();
        marketplace.mMarketplaceServiceUtil = new MarketplaceServiceUtil();
        // With the service reporting null, the provider answers the "NULL_PFM" sentinel.
        assertEquals("NULL_PFM", marketplace.getPfm());
        MarketplaceServiceUtil.setPfm("ATVPDKIKX0DER");
        // The value is read from the service on each call, so a change after the first read is
        // seen.
        assertEquals("ATVPDKIKX0DER", marketplace.getPfm());
    }
}
