/*
 * Contract for loading the saved template list and the two event types that report its result.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.ErrorBundle;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

public interface GetTemplateListUseCase {

    /**
     * 定型文のリストを取得する。
     * 成功するとOnLoadedEventを発行する
     */
    void execute();

    /**
     * 成功イベントクラス
     */
    class OnLoadedEvent {
        /**
         * Exactly the list handed to the constructor; subscribers see the same reference.
         */
        public final List<TemplateItem> items;
        public OnLoadedEvent(List<TemplateItem> items) {
            this.items = items;
        }
    }

    /**
     * 失敗イベントクラス
     */
    class OnErrorEvent {
        /**
         * Carries the failure details for subscribers that handle a failed load.
         */
        public final ErrorBundle errorBundle;
        public OnErrorEvent(ErrorBundle errorBundle) {
            this.errorBundle = errorBundle;
        }
    }
}
