/*
 * Reads and replaces the whole template list in one call.
 */
package com.prinevia.toy.aCall.domain.repository;

import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.List;

public interface TemplateListRepository {

    List<TemplateItem> getTemplateList();
    void setTemplateList(List<TemplateItem> list);
}
