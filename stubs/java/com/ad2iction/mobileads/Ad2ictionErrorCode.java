// Stand-in for Ad2iction's error codes (com.ad2iction:mobileads), the type onFloatAdFailed
// carries. The stand-in ad never fails, so it names no code.

package com.ad2iction.mobileads;

public enum Ad2ictionErrorCode {
}
