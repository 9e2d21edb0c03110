/*
 * Formats a timestamp as "H:mm" when it falls today, or adds month and day in the device's
 * preferred order. The date order is read once from DateFormat and cached in a static flag. The
 * context it needs comes from a MyApplicationImpl created in the constructor, and getInstance
 * hands out a lazily built shared instance.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.content.Context;
import android.text.format.DateFormat;

import com.prinevia.toy.aCall.infra.repository.MyApplicationImpl;

import java.util.Calendar;

public class GetTimeToShowUseCaseImpl implements GetTimeToShowUseCase{
/*    変数宣言　*/
    static Context mContext;
    static GetTimeToShowUseCaseImpl getTimeToShowUseCase;
    static final int DAY_FIRST = 1;  //日が先
    static final int MONTH_FIRST = 0;//月が先
    /**
     * Shared by all instances; once set to 0 or 1 it is never read from the device again.
     */
    static int dayFirstFlag=-1;//-1=未取得,0=月/日,1=日/月

/*    GetTimeToShowUseCasel 初期化　*/
    Calendar cal = Calendar.getInstance();

    /**
     * Each construction replaces the static context with one from a new MyApplicationImpl.
     */
    public GetTimeToShowUseCaseImpl() {
        MyApplicationImpl myApplication = new MyApplicationImpl();
        myApplication.onCreate();
        mContext = myApplication.getMyContext();
    }

    public static GetTimeToShowUseCaseImpl getInstance(){
        if( getTimeToShowUseCase == null)
            getTimeToShowUseCase = new GetTimeToShowUseCaseImpl();

        return getTimeToShowUseCase;
    }

    @Override
    public String getTime(long ms) {
        String month="",day="",hour="",min="";
        char[] orders;
        Calendar cal;

        // Only the first call reaches the device setting; later calls reuse the cached flag.
        if(dayFirstFlag<0) {
        //ハードに応じた月日形式を取得する
        dayFirstFlag = MONTH_FIRST;//既定は「月/日」
        orders = null;

            //ハードから日/月の設定優先順位を取得する
            try{
                orders = DateFormat.getDateFormatOrder(mContext);
            }catch (Exception e){
                // If the device lookup throws, "md" makes the loop below pick month first.
                orders = "md".toCharArray();//暫定 「月/日」
            }

            //　月と日で[d]が日のことで「日」が先に表示される
            for (int i = 0; i < orders.length; i++) {
                if ((orders[i] + "").equalsIgnoreCase("d")) {
                    //if day is 1st then month 2nd.
                    dayFirstFlag = DAY_FIRST;
                    break;
                } else if ((orders[i] + "").equalsIgnoreCase("m")) {
                    //if month is 1st then day 2nd.
                    break;
                }
            }

        }

        cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);

        //時刻を文字列に展開する
        month = (cal.get(Calendar.MONTH) +1) + "";//カレンダー関数は０月からだから＋１する
        day = cal.get(Calendar.DATE) + "";
        hour = cal.get(Calendar.HOUR_OF_DAY) + "";
        min = cal.get(Calendar.MINUTE) + "";

        //後に表示される方だけを2桁にそろえる
        if(dayFirstFlag==DAY_FIRST){
            if(10>Integer.parseInt(month))month="0"+month;
        }else{
            if(10>Integer.parseInt(day))day="0"+day;
        }
        if(10>Integer.parseInt(min))min="0"+min;

        //今日の0:0:0　を取得する
        Calendar checkCal = Calendar.getInstance();
        // Midnight of the current day, used as the cut-off for showing the time alone.
        checkCal.set(Calendar.HOUR_OF_DAY,0);
        checkCal.set(Calendar.MINUTE,0);
        checkCal.set(Calendar.SECOND,0);

        // With month first, 9:05 on 3 April gives "9:05" if that is today and "4/03 9:05" for an
        // earlier day.
        return (ms>=checkCal.getTimeInMillis())?hour+":"+min:
                        (dayFirstFlag==DAY_FIRST)?day+"/"+month+" "+hour+":"+min:
                                month+"/"+day+" "+hour+":"+min;
    }
}
