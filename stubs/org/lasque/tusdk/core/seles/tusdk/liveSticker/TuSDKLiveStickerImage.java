/*
 * A stand-in for the TuSDK image SDK's live sticker picture (the renderer is not rebuilt; the callers use
 * the type only).
 */
package org.lasque.tusdk.core.seles.tusdk.liveSticker;

public class TuSDKLiveStickerImage {
}
