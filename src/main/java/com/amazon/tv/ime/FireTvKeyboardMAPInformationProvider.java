/*
 * Adds no members; all behaviour comes from the library's MAPInformationProvider.
 */
package com.amazon.tv.ime;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class FireTvKeyboardMAPInformationProvider extends MAPInformationProvider {
}
