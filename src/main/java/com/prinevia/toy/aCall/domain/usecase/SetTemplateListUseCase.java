/*
 * Contract for saving the template list and the event that announces the change.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

public interface SetTemplateListUseCase {
    /**
     * 定型文のリストを保存する。
     * 成功するとOnChangedEventを発行する
     */
    void setTemplateList(List<TemplateItem> items);

    /**
     * データ変更時に発行するイベントクラス
     */
    class OnChangedEvent {
        /**
         * The same list reference that was saved is handed to subscribers.
         */
        public final List<TemplateItem> items;
        public OnChangedEvent(List<TemplateItem> items) {
            this.items = items;
        }
    }
}
