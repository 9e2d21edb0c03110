/*
 * Saves the template list through TemplateListRepositoryImpl and then posts it on the default
 * EventBus.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.infra.repository.TemplateListRepositoryImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SetTemplateListUseCaseImpl implements SetTemplateListUseCase {
    @Override
    public void setTemplateList(List<TemplateItem> items) {
        TemplateListRepositoryImpl repo = new TemplateListRepositoryImpl();
        repo.setTemplateList(items);
        // The event is posted after the repository call returns, so subscribers are told only once
        // that call has finished.
        postOnChangedEvent(items);
    }

    private void postOnChangedEvent(List<TemplateItem> items) {
        EventBus.getDefault().post(new OnChangedEvent(items));
    }
}
