/*
 * Edits one message template, found at index position of the stored list, or a new one when
 * position is POSITION_ADD_NEW. setView must come before onCreate. onCreate subscribes to EventBus
 * and asks the use case to load the list. onLoadedEvent keeps the list, picks the template at
 * position or a blank SMS template, and shows it. saveTemplate, deleteTemplate and selectSMSorMail
 * depend on that event having arrived, since they use the list and the current item; each save or
 * delete writes the whole list back.
 */
package com.prinevia.toy.aCall.presentation.presenter;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;
import com.prinevia.toy.aCall.domain.usecase.GetMyProfileUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCase;
import com.prinevia.toy.aCall.domain.usecase.GetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.domain.usecase.SetTemplateListUseCaseImpl;
import com.prinevia.toy.aCall.presentation.view.EditTemplateView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditTemplatePresenter {


    /**
     * A marker for a new template; real positions are list indexes starting at 0.
     */
    final int POSITION_ADD_NEW = -1;

    TemplateItem mItem;
    private ArrayList<TemplateItem> mItemLists;
    private EditTemplateView mView;
    private GetTemplateListUseCaseImpl getTemplateListUseCase;
    private SetTemplateListUseCaseImpl setTemplateListUseCase;
    private GetMyProfileUseCaseImpl getMyProfileUseCase;

    int position = POSITION_ADD_NEW;
    int mType = TemplateItem.TYPE_SMS;

    public void setView(EditTemplateView view, int position_) {
        mView = view;
        position = position_;
    }

    public void onCreate() {
        getTemplateListUseCase = new GetTemplateListUseCaseImpl();
        setTemplateListUseCase = new SetTemplateListUseCaseImpl();

        // Subscribing before starting the load means the handler is in place by the time the
        // loaded list is posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadTemplateList();
    }


    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    public void loadTemplateList() {
        getTemplateListUseCase.execute();
    }

    /**
     * テンプレートの保存
     *
     * @param mainText 件名
     * @param subText 本文
     */
    public void saveTemplate(String mainText, String subText) {
        mItem.setMainText(mainText);
        mItem.setSubText(subText);

        // An index outside the list counts as a new template. With 3 items, position 5 appends at
        // index 3, and position 1 replaces the second item.
        if( position == POSITION_ADD_NEW || ! (0 <= position && position < mItemLists.size())) {
            mItemLists.add(mItem);
        } else if ( (0 <= position && position < mItemLists.size()) ) {
            mItemLists.set(position, mItem);
        }
        // The whole list is written back, not just the changed entry.
        setTemplateListUseCase.setTemplateList(mItemLists);
    }

    public void deleteTemplate() {

        if(0 <= position && position < mItemLists.size()) {
            // position is an int, so remove takes it as an index, not as an element.
            mItemLists.remove(position);
        }
        setTemplateListUseCase.setTemplateList(mItemLists);

    }

    // 0: SMS, 1: メール
    public void selectSMSorMail(int type) {

        // The type goes into both mType, which makeActivityTitle reads, and the item that will be
        // saved; other values change neither the layout nor the title.
        mType = type;
        mItem.setType(type);

        if(mType == TemplateItem.TYPE_SMS) {
            mView.showSMSLayout();
            makeActivityTitle();

        } else if(mType == TemplateItem.TYPE_MAIL) {
            mView.showMailLayout();
            makeActivityTitle();
        }
    }

    void showTemplate(TemplateItem item) {

        // A null item is replaced by a blank SMS template, so the view and the later save always
        // have an item.
        mItem = item;
        if(mItem == null)
            mItem = new TemplateItem("", "", TemplateItem.TYPE_SMS);
        mType = mItem.getType();

        mView.showSubject(mItem.getMainText());
        mView.showBody(mItem.getSubText());

        if( mItem.getType() == TemplateItem.TYPE_SMS) {
            mView.showSMSLayout();
        } else if(mItem.getType() == TemplateItem.TYPE_MAIL) {
            mView.showMailLayout();
        }
        makeActivityTitle();

    }

    /**
     * Builds the screen title from the stored profile, using the phone number for SMS and the mail
     * address for mail. For example, "Ann" with "123" gives "Ann / 123", an empty name gives
     * "123", and empty fields give a null title.
     */
    private void makeActivityTitle() {
        getMyProfileUseCase = new GetMyProfileUseCaseImpl();
        ProfileItem profile = getMyProfileUseCase.getMyProfile();
        String name = null;
        String destination = null;

        if(mType == TemplateItem.TYPE_SMS) {
            name = profile.getName();
            destination = profile.getTel();
        } else if(mType == TemplateItem.TYPE_MAIL) {
            name = profile.getName();
            destination = profile.getMail();
        }

        String title = null;
        if(name != null && name.length() > 0) {
            if(destination != null && destination.length() > 0) {
                title = name + " / " + destination;
            } else {
                title = name;
            }
        } else {
            if(destination != null && destination.length() > 0) {
                title = destination;
            }
        }

        mView.showActivityTitle(title);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadedEvent(GetTemplateListUseCase.OnLoadedEvent event) {
        if(event != null && event.items != null) {
            // The cast requires the use case to deliver an ArrayList; a missing list becomes an
            // empty one.
            mItemLists = (ArrayList<TemplateItem>)event.items;
        } else {
            mItemLists = new ArrayList<>();
        }

        // This local shadows the field; showTemplate assigns the field from it.
        TemplateItem mItem;
        if(position == POSITION_ADD_NEW || !( 0 <= position && position < mItemLists.size() ) ) {
            mItem = new TemplateItem("", "", TemplateItem.TYPE_SMS);
        } else if( 0 <= position && position < mItemLists.size() ){
            mItem = mItemLists.get(position);
        }
        else {
            mItem = new TemplateItem("", "", TemplateItem.TYPE_SMS);
        }

        showTemplate(mItem);

    }
}
