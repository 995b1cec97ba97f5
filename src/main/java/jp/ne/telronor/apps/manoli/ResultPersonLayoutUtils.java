/*
 * Builds Android views for the one-person and two-person rows of a result screen by inflating
 * layout resources. Only the two plain summary builders read the person maps: they copy each
 * person's profile and name into text views and set a soul image looked up by drawable name. The
 * detail, free and animation builders just inflate a layout, chosen in the detail case by the
 * preview flag, and return it for the caller to fill or attach.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class ResultPersonLayoutUtils {
	public static View getPerson1Layout( Context context, String menuID, String resultData, Map[] personJsonAry, final int input_layout_type, final float density, final boolean preview, final int MenuPrice, final View.OnClickListener PayClick, final View.OnClickListener PointClick ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must add the returned view to a container itself.
		View personView = inflater.inflate( R.layout.row_person1, null);

		// Any failure below, such as an empty array, a non-String value or a missing view id, ends
		// filling at that step but still returns the view, leaving the remaining fields at their
		// layout defaults.
		try{
			Map personJson = personJsonAry[0];
			// A missing key concatenates as the text "null", so a map with SEX "F" and no
			// BIRTH_DAY shows "null F".
			String str = (String)personJson.get("BIRTH_DAY") + " " + (String)personJson.get("SEX");
			TextView tv = (TextView)personView.findViewById(R.id.txt_person1_profile);
			tv.setText(str);

			str = (String)personJson.get("SEI") + " " + (String)personJson.get("MEI");
			tv = (TextView)personView.findViewById(R.id.txt_person1_name);
			tv.setText(str);

			str = (String)personJson.get("SOUL");
			ImageView iv = (ImageView)personView.findViewById(R.id.img_person1_soul);
			// The drawable name is built from SOUL, for example "3" gives "soul_3_2x";
			// getIdentifier looks it up by name in this package's drawables.
			iv.setImageResource(context.getResources().getIdentifier( "soul_" + str + "_2x", "drawable", context.getPackageName() )); 
		}catch( Exception e ){
			
		}


		return personView;
	}

	public static View getPerson1DetailLayout( Context context, Map[] personJsonAry, final boolean preview ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView;
		
		// Preview mode swaps in a separate detail layout; the person maps are not read in either
		// branch.
		if( preview ){
			personView = inflater.inflate( R.layout.row_person1_preview_detail, null);
		}else{
			personView = inflater.inflate( R.layout.row_person1_detail, null);
		}
		

		return personView;
	}

	public static View getPerson1DetailFreeLayout( Context context, Map[] personJsonAry ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView = inflater.inflate( R.layout.row_person1_detail_free, null);
		return personView;
	}
	
	public static View getPerson1AnimationLayout( Context context, Map[] personJsonAry ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView = inflater.inflate( R.layout.row_person1_animation, null);

		return personView;
	}



	
	/**
	 * The first person fills the same profile, name and soul ids as the one-person row, while the
	 * second person gets only a name and soul image.
	 */
	public static View getPerson2Layout( Context context, String menuID, String resultData, Map[] personJsonAry, final int input_layout_type, final float density, final boolean preview, final int MenuPrice, final View.OnClickListener PayClick, final View.OnClickListener PointClick ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView = inflater.inflate( R.layout.row_person2, null);

		try{
			Map personJson = personJsonAry[0];
			String str = (String)personJson.get("BIRTH_DAY") + " " + (String)personJson.get("SEX");
			TextView tv = (TextView)personView.findViewById(R.id.txt_person1_profile);
			tv.setText(str);

			str = (String)personJson.get("SEI") + " " + (String)personJson.get("MEI");
			tv = (TextView)personView.findViewById(R.id.txt_person1_name);
			tv.setText(str);

			str = (String)personJson.get("SOUL");
			ImageView iv = (ImageView)personView.findViewById(R.id.img_person1_soul);
			iv.setImageResource(context.getResources().getIdentifier( "soul_" + str + "_2x", "drawable", context.getPackageName() )); 

			// Needs at least two maps; with just one, this index throws and the catch leaves the
			// first person filled and the second blank.
			personJson = personJsonAry[1];
			str = (String)personJson.get("SEI") + " " + (String)personJson.get("MEI");
			tv = (TextView)personView.findViewById(R.id.txt_person2_name);
			tv.setText(str);

			str = (String)personJson.get("SOUL");
			iv = (ImageView)personView.findViewById(R.id.img_person2_soul);
			iv.setImageResource(context.getResources().getIdentifier( "soul_" + str + "_2x", "drawable", context.getPackageName() )); 
		}catch( Exception e ){
			
		}


		return personView;
	}



	/**
	 * Same preview switch as the one-person detail builder, using the two-person layouts.
	 */
	public static View getPerson2DetailLayout( Context context, Map[] personJsonAry, final boolean preview ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView;
		
		if( preview ){
			personView = inflater.inflate( R.layout.row_person2_preview_detail, null);
		}else{
			personView = inflater.inflate( R.layout.row_person2_detail, null);
		}
		

		return personView;
	}


	public static View getPerson2DetailFreeLayout( Context context, Map[] personJsonAry ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView = inflater.inflate( R.layout.row_person2_detail_free, null);
		return personView;
	}
	
	public static View getPerson2AnimationLayout( Context context, Map[] personJsonAry ){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View personView = inflater.inflate( R.layout.row_person2_animation, null);

		return personView;
	}
}
