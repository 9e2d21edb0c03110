/*
 * Contract for formatting a millisecond timestamp as display text.
 */
package com.prinevia.toy.aCall.domain.usecase;

public interface GetTimeToShowUseCase {
    //　[ロングタイム]変数で与えられた「時間」を文字列に変換する
    String getTime(long ms);
}
