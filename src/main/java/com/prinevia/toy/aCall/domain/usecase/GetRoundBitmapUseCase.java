/*
 * Contract for turning a bitmap into a round-cropped one.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.graphics.Bitmap;

public interface GetRoundBitmapUseCase {
    //丸いビットマップを抽出する（Bitmapを与える）
    Bitmap convert(Bitmap in);
}
