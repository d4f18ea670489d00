/*
 * Builds a risk-assessment questionnaire from JSON question records and reads the answers back.
 * buildFxpcTm inflates one item view per record into the given LinearLayout, with one checkable
 * option per answer, and keeps each question's metadata and views in a TmEntity. getScore,
 * setTmdac and setDefaultTmdac then work only through those TmEntity objects, so they need the
 * list buildFxpcTm returned while its views are still attached. Answers travel as a string such as
 * "7|A;8|B,C": getScore produces it and setTmdac parses it.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.wskh.module.khlc.om.TmEntity;
import cn.com.selmelin.android.zhwskh.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhFxpcData {

	/**
	 * SANSWER is split on ";" into "id|text" options and SCORE on ";" into per-option scores. For
	 * example, SANSWER "A|Yes;B|No" with SCORE "5" gives A a score of "5" and B a score of "0",
	 * which is the fallback when SCORE has fewer entries than there are options. QTYPE 1 inflates
	 * the multi-choice layout and any other value the single-choice layout. Every option must
	 * contain "|", because daArr[1] is read.
	 */
	public static List<TmEntity> buildFxpcTm(final LinearLayout v,JSONArray tmRecords,int ori, final View scrollView){
		List<TmEntity> tmList = new ArrayList<TmEntity>();
		JSONObject jo = null;
        for(int i = 0;i<tmRecords.length();i++){
    		try {
				// A malformed record ends the whole build with an unchecked exception, and the
				// views already added to v stay attached.
				jo = tmRecords.getJSONObject(i);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
    		final TmEntity t = new TmEntity();
    		tmList.add(t);
    		t.qtype = jo.optInt("QTYPE");
    		t.qId = jo.optInt("QID");
    		t.jsfs = jo.optInt("JSFS");
    		t.qdescribe = jo.optString("QDESCRIBE").trim();
    		t.mrAnswer= jo.optString("MRANSWER");
			// The view is inflated with no parent, so it has no layout params until the addView on
			// the next line gives it the parent's default LinearLayout.LayoutParams. The margin
			// cast below depends on that order.
			t.tmView = (LinearLayout)LayoutInflater.from(InjectApplication.getApplication()).inflate(R.layout.wskh_khlc_fxpc_item, null);
			v.addView(t.tmView,v.getChildCount());
			// The QID is kept as a string tag, and getScore reads it back to start each answer
			// entry.
			t.tmView.setTag(R.id.tm_id, jo.optString("QID"));
			((LinearLayout.LayoutParams) t.tmView.getLayoutParams()).setMargins(1,1,1,1);
			t.tvTm = (TextView)t.tmView.findViewById(R.id.tm);
			// The number shown is the record's 1-based position, not its QID.
			t.tvTm.setText((i+1) + "、" + jo.optString("QDESCRIBE").trim());
    		t.llDa = ((RadioGroup)t.tmView.findViewById(R.id.da));
    		t.llDa.setOrientation(ori);
    		String sanswer = jo.optString("SANSWER");
    		String score = jo.optString("SCORE");
    		String[] answerArr = sanswer.split(";");
    		String[] scoreArr = score.split(";");
    		t.answerBcArr = new CompoundButton[answerArr.length];
    		for(int j = 0;j< answerArr.length;j++){
    			String[] daArr = answerArr[j].split("\\|");
    			if(t.qtype == 1){
    				t.answerBcArr[j] = (CompoundButton)LayoutInflater.from(InjectApplication.getApplication()).inflate(R.layout.wskh_khlc_fxpc_da_item_mulit, null);
    			} else {
    				t.answerBcArr[j] = (CompoundButton)LayoutInflater.from(InjectApplication.getApplication()).inflate(R.layout.wskh_khlc_fxpc_da_item, null);
    			}
    			t.answerBcArr[j].setText(daArr[1]);
    			// The option id is stored twice: under R.id.daxx_id for getScore and
    			// setDefaultTmdac, and as the plain tag so setTmdac can find the option with
    			// findViewWithTag.
    			t.answerBcArr[j].setTag(R.id.daxx_id,daArr[0]);
    			t.answerBcArr[j].setTag(daArr[0]);
    			if(scoreArr.length > j){
    				t.answerBcArr[j].setTag(R.id.score_id,scoreArr[j]);
    			}else{
    				t.answerBcArr[j].setTag(R.id.score_id,"0");
    			}
    			// Scrolls so that the point 20 pixels below this question's bottom edge sits at
    			// the top of the scroll view.
    			t.answerBcArr[j].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						scrollView.scrollTo(0, t.tmView.getBottom()+20);
					}
    			});
    			// Options are appended in order, so child j of llDa is answerBcArr[j], and
    			// getScore relies on that match.
    			t.llDa.addView(t.answerBcArr[j],t.llDa.getChildCount());
    		}
        }
        return tmList;
	}
	
	/**
	 * 获取风险测评的题目得分
	 */
	public static Object[] getScore(List<TmEntity> tmList){
		// Returns {Integer total, String answers, Boolean complete}. Questions are walked in
		// order, and the walk stops at the first one with nothing checked. That question is
		// focused, a toast asks for its 1-based number, and flag is false, with score and tmdac
		// holding only what was built before it.
		int score = 0;
		String tmdac = "";
		boolean flag = true;
	    for(int i = 0;i<tmList.size();i++){
	    	TmEntity entity = tmList.get(i);
	    	if(i!=0){
	    		tmdac += ";";
	    	}
	    	// Each entry starts as "qid|" before its options are known, so a stopping question
	    	// leaves a trailing "qid|".
	    	tmdac += entity.tmView.getTag(R.id.tm_id) + "|";
	    	String da = "";
	    	int temScore = 0;
	    	boolean isFinished = false;
	    	for(int j = 0,len = entity.answerBcArr.length; j < len; j++){
	    		// The checked state is read from llDa's child j, while the score is read from
	    		// answerBcArr[j].
	    		if(((CompoundButton)entity.llDa.getChildAt(j)).isChecked()){
	    			// For checked CheckBox options with scores "2" and "5", JSFS 1 gives 7, 2
	    			// gives 5 and 3 gives 2, and any other JSFS leaves 0. Other buttons take the
	    			// else branch, where the last checked score replaces temScore.
	    			if(entity.answerBcArr[j] instanceof CheckBox ){
	    				// JSFS 1 sums the checked scores, 2 keeps the highest, 3 keeps the lowest.
	    				// For 3, the first checked score is taken, then any lower one.
	    				if(entity.jsfs == 1){
	    					// A score tag that is not an integer string throws
	    					// NumberFormatException here.
	    					temScore = temScore + Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id));
	    				}else if(entity.jsfs == 2){
		    				if(temScore < Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id))){
		    					temScore = Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id));
		    				}
	    				}else if(entity.jsfs == 3){
		    				// isFinished becomes true only after a checked option has been
		    				// handled, so here it also marks whether a score has been taken yet.
		    				if(!isFinished || temScore > Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id))){
		    					temScore = Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id));
		    				}
	    				}
	    			} else {
	    				temScore = Integer.valueOf((String)entity.answerBcArr[j].getTag(R.id.score_id));
	    			}
	    			// Option ids are joined with a trailing comma, which is trimmed below.
	    			da += entity.llDa.getChildAt(j).getTag(R.id.daxx_id) + ",";
	    			isFinished = true;
	    		}
	    	}
	    	if(da.length() > 0){
	    		da = da.substring(0,da.length()-1);
	    	}
	    	if(isFinished){
	    		score += temScore;
	    		tmdac += da;
	    	}else{
	    		// requestFocus only succeeds on a focusable view, and in touch mode the view also
	    		// needs focusableInTouchMode.
	    		entity.tmView.setFocusable(true);
	    		entity.tmView.setFocusableInTouchMode(true);
	    		entity.tmView.requestFocus();
	    		flag = false;
	    		MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(), MsgBuilder.SHOW_TOAST_RELOAD, "请完成第" + (i+1) + "题");
	    		break;
	    	}
	    	
	    }
		return new Object[]{score,tmdac,flag};
	}
	
	/**
	 * Entry i is applied to tmList.get(i), so entries match by position, not by QID. There must be
	 * at least as many entries as questions, and each needs text after "|". For example, "8|B,C"
	 * checks B and C. Ids that match no option are skipped, and options already checked are not
	 * cleared.
	 */
	public static void setTmdac(List<TmEntity> tmList, String tmdac){
		String[] tmda = tmdac.split(";");
		for(int i = 0;i < tmList.size();i++){
			TmEntity t = tmList.get(i);
			String[] daArray = tmda[i].split("\\|")[1].split(",");
			int size = daArray.length;
			if(size > 1){				
				for(int j = 0; j < size; j++){
					CompoundButton rd = (CompoundButton)t.llDa.findViewWithTag(daArray[j]);
					if(rd != null) rd.setChecked(true);
				}
			} else {
				CompoundButton rd = (CompoundButton)t.llDa.findViewWithTag(tmda[i].split("\\|")[1]);
				if(rd != null) rd.setChecked(true);
			}
		}
	}
	
	/**
	 * Checks the first option whose id equals MRANSWER, and does nothing for a question with no
	 * match. Options already checked are not cleared.
	 */
	public static void setDefaultTmdac(List<TmEntity> tmList){
		for(int i = 0;i < tmList.size();i++){
			TmEntity t = tmList.get(i);
			CompoundButton defCb = null;
			for(CompoundButton cb : t.answerBcArr){
				if(((String)cb.getTag(R.id.daxx_id)).equals(t.mrAnswer)){					
					defCb = cb;
					break;
				}
			}
			if(defCb != null) defCb.setChecked(true);
		}
	}

}
