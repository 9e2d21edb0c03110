/*
 * Loads the template list from TemplateListRepositoryImpl and publishes it on the default EventBus
 * rather than returning it.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.infra.repository.TemplateListRepositoryImpl;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GetTemplateListUseCaseImpl implements GetTemplateListUseCase {
    @Override
    public void execute() {
        TemplateListRepositoryImpl repo = new TemplateListRepositoryImpl();
        List<TemplateItem> items = repo.getTemplateList();
        // Subscribers registered on the default bus receive the list through OnLoadedEvent; no
        // OnErrorEvent is posted here.
        postOnLoadedEvent(items);
    }

    private void postOnLoadedEvent(List<TemplateItem> items) {
        EventBus.getDefault().post(new OnLoadedEvent(items));
    }
}
