package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.MinervaMetricEmitter$2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Validates one address and inserts or refreshes it, keeping at most 12 entries. The cache is
 * re-synced whether validation passes or fails.
 */
public final class StoredEmailCache$3 implements Runnable {
    public final StoredEmailCache storedEmailCache;
    public final Context context;
    public final String email;
    public final boolean isPrimary;

    public StoredEmailCache$3(final StoredEmailCache storedEmailCache, final Context context, final String email, final boolean isPrimary) {
        this.storedEmailCache = storedEmailCache;
        this.context = context;
        this.email = email;
        this.isPrimary = isPrimary;
    }

    @Override
    public final void run() {
        final Context context = this.context;
        EmailStorageWrapper storageWrapper = EmailStorageWrapper.getInstance(context);
        // Taken before validation and storage I/O; it becomes the entry's mLastUsed.
        final long time = System.currentTimeMillis();

        final String tag = EmailStorageWrapper.TAG;
        Log.i(tag, "Inserting email into storage");

        final String email = this.email;
        // Validation runs on the trimmed input. The stored form is lowercased and trimmed
        // separately below.
        final String trim = email.trim();
        EmailValidator instance = EmailValidator.EMAIL_VALIDATOR;
        // Label_0181 is left when the address is valid, Label_0131 when it is not
        Label_0181: {
            Label_0131: {
                if (trim != null && !trim.endsWith(".")) {
                    final Matcher matcher = EmailValidator.EMAIL_PATTERN.matcher(trim);
                    if (!matcher.matches()) {
                        break Label_0131;
                    }

                    final String group = matcher.group(1);
                    // A local part longer than 64 characters is rejected.
                    if (group == null || group.length() > 64) {
                        break Label_0131;
                    }
                    if (!EmailValidator.USER_PATTERN.matcher(group).matches()) {
                        break Label_0131;
                    }

                    String group2 = matcher.group(2);
                    final Matcher matcher2 = EmailValidator.IP_DOMAIN_PATTERN.matcher(group2);
                    if (matcher2.matches()) {
                        // Domain is an IP literal: accept IPv4, otherwise check it as IPv6
                        InetAddressValidator instance2 = InetAddressValidator.VALIDATOR;
                        final String group3 = matcher2.group(1);
                        if (!instance2.isValidInet4Address(group3)) {
                            // Limit -1 keeps trailing empty parts, so "x/" gives two parts and
                            // then fails the digit check.
                            final String[] split = group3.split("/", -1);
                            if (split.length > 2) {
                                break Label_0131;
                            }
                            // An optional "/prefix" must be digits in the range 0..128.
                            if (split.length == 2 && (!InetAddressValidator.DIGITS_PATTERN.matcher(split[1]).matches() || Integer.parseInt(split[1]) < 0 || Integer.parseInt(split[1]) > 128)) {
                                break Label_0131;
                            }

                            // An optional "%zone" suffix must match ID_CHECK_PATTERN.
                            final String[] split2 = split[0].split("%", -1);
                            if (split2.length > 2) {
                                break Label_0131;
                            }

                            if (split2.length == 2) {
                                final Matcher matcher3 = InetAddressValidator.ID_CHECK_PATTERN.matcher(split2[1]);
                                if (!matcher3.matches()) {
                                    break Label_0131;
                                }
                            }
                            final String s = split2[0];

                            final boolean b2 = s.contains("::");
                            // At most one "::" is allowed.
                            if (b2 && s.indexOf("::") != s.lastIndexOf("::")) {
                                break Label_0131;
                            }
                            // A lone leading or trailing colon is invalid, e.g. ":1::".
                            if ((s.startsWith(":") && !s.startsWith("::")) || (s.endsWith(":") && !s.endsWith("::"))) {
                                break Label_0131;
                            }

                            // Split drops trailing empties, so "1::" gives ["1"] and gets ""
                            // appended. "::1" gives ["","","1"] and loses one "". Either way, "::"
                            // leaves exactly one empty group.
                            String[] split3 = s.split(":");
                            if (b2) {
                                final ArrayList<String> list = new ArrayList<String>(Arrays.asList((String[])split3));
                                if (s.endsWith("::")) {
                                    list.add("");
                                } else if (s.startsWith("::") && !list.isEmpty()) {
                                    list.remove(0);
                                }
                                split3 = list.toArray(new String[0]);
                            }
                            if (split3.length > 8) {
                                break Label_0131;
                            }

                            int n2 = 0;
                            int n3 = 0;
                            // n2 counts 16-bit groups. n3 counts consecutive empty groups, and two
                            // in a row fail.
                            for (int i = 0; i < split3.length; ++i) {
                                final String s2 = split3[i];
                                if (s2.isEmpty()) {
                                    ++n3;
                                    if (n3 > 1) {
                                        break Label_0131;
                                    }
                                }
                                else {
                                    n3 = 0;
                                    if (i == split3.length - 1 && s2.contains(".")) {
                                        if (!instance2.isValidInet4Address(s2)) {
                                            break Label_0131;
                                        }
                                        n2 += 2;
                                        continue;
                                    }
                                    else {
                                        // Up to 4 hex digits per group. A sign such as "-1" parses
                                        // but fails n < 0.
                                        if (s2.length() > 4) {
                                            break Label_0131;
                                        }
                                        try {
                                            final int n = Integer.parseInt(s2, 16);
                                            if (n < 0 || n > 65535) {
                                                break Label_0131;
                                            }
                                        }
                                        catch (NumberFormatException ex) {
                                            break Label_0131;
                                        }
                                    }
                                }
                                ++n2;
                            }
                            // Without "::", exactly 8 groups are needed. With it, fewer are
                            // allowed.
                            if (n2 > 8 || (n2 < 8 && !b2)) {
                                break Label_0131;
                            }
                        }
                        break Label_0181;
                    }
                    final EmailValidator emailValidator = instance;
                    final boolean allowTld = emailValidator.allowTld;
                    final DomainValidator domainValidator = emailValidator.domainValidator;
                    // With allowTld, a bare top-level domain is also accepted unless it starts
                    // with a dot.
                    if (allowTld) {
                        if (domainValidator.isValid(group2)) {
                            break Label_0181;
                        }
                        if (group2.startsWith(".")) {
                            break Label_0131;
                        }
                        if (domainValidator.isValidTld(group2)) {
                            break Label_0181;
                        }
                    }
                    else if (domainValidator.isValid(group2)) {
                        break Label_0181;
                    }
                    break Label_0131;
                }
            }
            // Sync anyway, so the cache still mirrors storage after a rejected insert.
            Log.i(tag, "Unable to save email - failed valid check");
            storedEmailCache.syncWithStorage(context);
            return;
        }

        // Locale.ROOT keeps lowercasing independent of the device locale.
        final String lowerCase = email.toLowerCase(Locale.ROOT);
        final String trim2 = lowerCase.trim();
        final StoredEmail e = new StoredEmail(0);
        e.mEmail = trim2;
        e.mLastUsed = time;
        e.mPrimary = isPrimary;

        final ArrayList<StoredEmail> emailListFromStorageSorted = storageWrapper.getEmailListFromStorageSorted();
        // At 12 or more entries, the last one in storage's sorted order is dropped. This happens
        // before the duplicate check, so the list holds at most 12 after adding.
        if (emailListFromStorageSorted.size() >= 12) {
            emailListFromStorageSorted.remove(emailListFromStorageSorted.size() - 1);
        }

        int index = -1;
        // A new address is appended. An existing one only gets its last-used time updated, a usage
        // metric recorded and, possibly, its primary flag set.
        if (!emailListFromStorageSorted.contains(e)) {
            emailListFromStorageSorted.add(e);
        } else {
            index = emailListFromStorageSorted.indexOf(e);

            emailListFromStorageSorted.get(index).mLastUsed = e.mLastUsed;

            new MinervaMetricEmitter(context);

            MetricEvent metricEvent = new MetricEvent("psd22jxs", "ibvl/2/03330400");
            metricEvent.addString("EmailAutoPopulateKey", "userSelectedEmailAutocomplete");
            metricEvent.addLong("EmailAutoPopulateCounter", 1L);

            MinervaMetricEmitter.recordMetricEvent(metricEvent);

            if (MinervaMetricEmitter.minervaClient != null) {
                Executors.newSingleThreadExecutor().execute(new MinervaMetricEmitter$2());
            }

            // The primary flag can be turned on here but never cleared.
            if (!emailListFromStorageSorted.get(index).mPrimary) {
                emailListFromStorageSorted.get(index).mPrimary = isPrimary;
            }
        }

        // Write first, then reload, so the cache matches what storage now holds.
        storageWrapper.saveEmails(emailListFromStorageSorted);

        storedEmailCache.syncWithStorage(context);
    }
}
