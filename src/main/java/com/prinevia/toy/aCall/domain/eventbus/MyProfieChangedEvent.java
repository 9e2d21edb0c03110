/*
 * Carries no data; the event's type alone signals the change.
 */
package com.prinevia.toy.aCall.domain.eventbus;

public class MyProfieChangedEvent {
    // 自分のプロフィール設定変更時のイベントクラス
}
