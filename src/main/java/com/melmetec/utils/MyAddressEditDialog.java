/*
 * Edits one saved place in a title-less, full-width dialog. The caller sets a model with setModel
 * before showing, and onStart copies its address, building and porch into the fields, or clears
 * them for a null model. The save button runs the given listener and then cancels the dialog.
 * getModel writes the field texts back into that same model object, creating a new one when none
 * was set.
 */
package com.melmetec.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.StringUtils;
import com.melmetec.sql.model.MyAddressModel;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class MyAddressEditDialog extends Dialog {

	/** OnClickListener для сохранения мест */
	private View.OnClickListener saveListner;
	/** Адрес */
	private AutoCompleteTextView editAddress;
	/** Дом */
	private EditText editBuilding;
	/** Подъезд */
	private EditText editPorch;
	/** Кнопка сохранить место */
	private View btnSave;
	/** Редактируемая модель */
	private MyAddressModel model;

	public MyAddressEditDialog(Context context, View.OnClickListener saveListner) {
		super(context);
		this.saveListner = saveListner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_address_edit_dialog);
		WindowManager.LayoutParams params = getWindow()
				.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);

		editAddress = (AutoCompleteTextView) findViewById(R.id.editAddress);
		editBuilding = (EditText) findViewById(R.id.editBuilding);
		editPorch = (EditText) findViewById(R.id.editPorch);
		btnSave = findViewById(R.id.btnSave);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveListner != null) {
					saveListner.onClick(v);
				}

				// The listener runs before cancel(), so it can still read the fields through
				// getModel.
				cancel();
			}
		});
	}

	/**
	 * Установить текущую модель
	 * 
	 * @param model
	 *            MyAddressModel
	 */
	public void setModel(@Nullable MyAddressModel model) {
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// onStart runs on every show, so a reused dialog picks up any model set since the last
		// show.
		if (model != null) {
			editAddress.setText(StringUtils.defaultString(model.Address));
			editBuilding.setText(StringUtils.defaultString(model.Building));
			editPorch.setText(StringUtils.defaultString(model.Porch));
		} else {
			editAddress.setText("");
			editBuilding.setText("");
			editPorch.setText("");
		}
	}

	/**
	 * Получить модель
	 * 
	 * @return Модель
	 */
	@NonNull
	public MyAddressModel getModel() {
		if (model == null) {
			// A model created here has Id 0 and a null DateAdd. Building and Porch become empty
			// strings rather than null when left blank.
			model = new MyAddressModel();
		}

		model.Address = editAddress.getText().toString();
		model.Building = editBuilding.getText().toString();
		model.Porch = editPorch.getText().toString();

		return model;
	}
}
