/*
 * Shows the blocked numbers as a four-column grid of tiles, along with a switch that turns call
 * blocking on, a button that asks for the call-blocking permissions, and a native banner ad.
 * loadBlockedTask reads the blocktb table on a background thread. The completion listener in
 * loadBlockedContact then copies those rows into mBlockedModel on the main thread, appends the
 * "add more" tile and hands the list to the adapter. Tapping that tile opens the contact picker,
 * and an OK result from the picker triggers a reload. Long-pressing a tile deletes its number from
 * the table and from mBlockedModel. Each time the fragment becomes visible again, it rechecks
 * permissions and reloads both the ad and the list.
 */
package quadavel.quick.dialer.speed.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.activities.SelectMultipleContactsActivity;
import quadavel.quick.dialer.speed.adapters.BlockNumberAdapter;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.helper.ConnectivityHelper;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.helper.GridSpacingItemDecoration;
import quadavel.quick.dialer.speed.helper.PermissionList;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.NumberData;
import quadavel.quick.dialer.speed.preference.SharedPref;
import quadavel.quick.dialer.speed.reciever.IncomingCall;

import java.util.ArrayList;
import java.util.List;

public class BlockNumbers extends Fragment
{
	private View mView;
	private SwitchCompat mBlockCallSwitch;
	private SharedPref mSp;
	/**
	 * Request code sent with the permission request in checkPermission. The grant result is
	 * delivered to the hosting activity's permission callback, not to this fragment.
	 */
	public static final int REQUEST_ID_IMP_PERMISSIONS = 22010;
	private AppCompatButton mTextPer;
	private RecyclerView mBlockedRecyclerView;
	/**
	 * Backs the grid: the loaded rows in table order with duplicates removed, followed by one
	 * trailing tile whose number is "Contacts". Positions coming from the adapter index straight
	 * into this list.
	 */
	private ArrayList<NumberData> mBlockedModel;
	private BlockNumberAdapter mBlockedAdapter;
	/**
	 * Request code for the contact picker. onActivityResult reloads the list only when this code
	 * comes back together with RESULT_OK.
	 */
	private int ADD_CONTACTS_GROUP = 1008;
	private LinearLayout mAdLayout, mAdLayoutTop;
	private NativeBannerAd mFacebookNativeAd;

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept because initViews and the ad listener look up child views
		// through mView.
		mView = inflater.inflate(R.layout.block_numbers_mainlay, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// mSp must be set before initViews runs, because initViews reads "block_pref" from it.
		mSp = SharedPref.GetInstance(getActivity());

		// initViews creates mBlockedModel and mBlockedAdapter, so it has to run before
		// loadBlockedContact, whose listener writes into both.
		initViews();
		loadFbAds();
		loadBlockedContact();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Only the transition to visible does any work; hiding the fragment changes nothing.
		if (!hidden)
		{
			// Runtime permissions exist from API 23 (M) onward. Below that they are granted at
			// install time, so the permission button stays hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				boolean per = checkPermissionValue();
				if (!per)
				{
					mTextPer.setVisibility(View.VISIBLE);
				} else
				{
					mTextPer.setVisibility(View.GONE);
				}
			} else
			{
				mTextPer.setVisibility(View.GONE);
			}

			loadFbAds();
			loadBlockedContact();
		}
	}

	public void setBroadcastReceiver(boolean enable)
	{
		// Switches the IncomingCall receiver component on or off at the package level.
		// DONT_KILL_APP keeps the process running while the setting changes.
		ComponentName receiver = new ComponentName(getActivity(), IncomingCall.class);
		PackageManager pm = getActivity().getPackageManager();

		if (enable)
		{
			pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		} else
		{
			pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * The tile is appended after each load; this stays a single tile only because the listener
	 * clears mBlockedModel and refills it from the loaded rows first, on the main thread.
	 */
	private synchronized void loadBlockedContact()
	{
		// The task completes on a worker thread. Passing the activity to addOnCompleteListener
		// runs the listener on the main thread and ties it to the activity's lifecycle.
		Task<List<NumberData>> task = loadBlockedTask();
		task.addOnCompleteListener(getActivity(), new OnCompleteListener<List<NumberData>>()
		{
			@Override
			public void onComplete(@NonNull Task<List<NumberData>> task)
			{
				if (task.isComplete())
				{
					mBlockedModel.clear();
					mBlockedModel.addAll(task.getResult());
					// trailing "add more" tile
					NumberData data = new NumberData();
					data.setName("Block More");
					data.setNumber("Contacts");
					data.setPhotoUrl("addmore");
					mBlockedModel.add(data);
					if (mBlockedModel != null && mBlockedModel.size() > 0)
					{
						mBlockedAdapter.updateDataSet(mBlockedModel);
					}
				}
			}
		});
	}

	private void initViews()
	{
		// Both backgrounds take the theme colour held in ThemeHelper.sBackgroundColor.
		mView.findViewById(R.id.block_top_layout).setBackgroundResource(ThemeHelper.sBackgroundColor);
		mAdLayout = mView.findViewById(R.id.mAdLayout);
		mAdLayoutTop = mView.findViewById(R.id.mAdLayout_top);

		mTextPer = mView.findViewById(R.id.callblock_pertext);
		mBlockedRecyclerView = mView.findViewById(R.id.block_recycler_view);

		mView.findViewById(R.id.blocknumber_card_lay).setBackgroundResource(ThemeHelper.sBackgroundColor);
		// Four tiles per row. The item decoration is given the same span count of 4, 1 dp spacing
		// and edge spacing.
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
		mBlockedRecyclerView.setLayoutManager(mLayoutManager);
		mBlockedRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, DimensHelper.dpToPx(getActivity(), 1), true));
		mBlockedRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mBlockedRecyclerView.setHasFixedSize(true);
		mBlockedModel = new ArrayList<>();
		mBlockedAdapter = new BlockNumberAdapter();
		mBlockedAdapter.setRecyListener(new onGenericListener()
		{
			@Override
			public void onItemClicked(int position)
			{
				// Only the tile whose number is "Contacts" reacts to a tap; tapping any other tile
				// does nothing.
				String phoneNumber = mBlockedModel.get(position).getNumber();

				if (phoneNumber != null && phoneNumber.equals("Contacts"))
				{
					Intent i = new Intent(getActivity(), SelectMultipleContactsActivity.class);
					i.putExtra("catagory", "blocked");
					i.putExtra("type", SelectMultipleContactsActivity.BLOCK_GROUP);
					// The picker's result comes back to onActivityResult under ADD_CONTACTS_GROUP.
					startActivityForResult(i, ADD_CONTACTS_GROUP);
				}
			}

			@Override
			public void onItemLongPressed(int position)
			{
				// Passes the tile's number and position with deleteAll false, so only rows
				// matching this number are deleted.
				String phoneNumber = mBlockedModel.get(position).getNumber();
				processDeleteBlock(phoneNumber, position, false);
			}
		});
		mBlockedRecyclerView.setAdapter(mBlockedAdapter);

		// Same rule as in onHiddenChanged: the button shows only on API 23 and later when some
		// permission is still missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean per = checkPermissionValue();
			if (!per)
			{
				mTextPer.setVisibility(View.VISIBLE);
			} else
			{
				mTextPer.setVisibility(View.GONE);
			}
		} else
		{
			mTextPer.setVisibility(View.GONE);
		}
		mTextPer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					checkPermission();
			}
		});

		mBlockCallSwitch = (SwitchCompat) mView.findViewById(R.id.enable_switch_block);

		// The switch starts from the stored value, which is false if nothing was ever saved. It is
		// set before the listener is attached, so restoring it neither saves the value again nor
		// prompts for permissions.
		boolean on = mSp.getBooleanPrefDefault("block_pref", false);
		mBlockCallSwitch.setChecked(on);

		mBlockCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				// The choice is saved whether or not permissions are granted. Turning the switch
				// off only saves the value.
				mSp.saveBooleanPref("block_pref", isChecked);
				if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					checkPermission();
			}
		});
	}

	/**
	 * Returns true only when every permission in the list for this API level is granted. An empty
	 * list returns true.
	 */
	public boolean checkPermissionValue()
	{
		boolean allGranted = true;
		ArrayList<String> permissionsNeeded = new ArrayList<>();
		String[] data;
		// API 26 (O) and later check a separate permission list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			data = PermissionList.sPermissionCallBlock_26;
		} else
		{
			data = PermissionList.sPermissionCallBlock;
		}

		for (String perm : data)
		{
			if (ContextCompat.checkSelfPermission(getActivity(), perm)
				!= PackageManager.PERMISSION_GRANTED)
			{
				allGranted = false;
			}
		}
		return allGranted;
	}

	/**
	 * Requests only the permissions that are missing; when all are already granted, no dialog
	 * appears.
	 */
	public void checkPermission()
	{
		ArrayList<String> permissionsNeeded = new ArrayList<>();
		String[] data;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			data = PermissionList.sPermissionCallBlock_26;
		} else
		{
			data = PermissionList.sPermissionCallBlock;
		}

		for (String perm : data)
		{
			if (ContextCompat.checkSelfPermission(getActivity(), perm)
				!= PackageManager.PERMISSION_GRANTED)
			{
				permissionsNeeded.add(perm);
			}
		}
		if (!permissionsNeeded.isEmpty())
		{
			ActivityCompat.requestPermissions(getActivity(), permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_ID_IMP_PERMISSIONS);
		}
	}

	/**
	 * Does not check the API level. Below API 23, checkSelfPermission reports manifest permissions
	 * as granted, so the button is hidden there as well.
	 */
	public void setVisiblityofPerm()
	{
		if (!checkPermissionValue())
		{
			mTextPer.setVisibility(View.VISIBLE);
		} else
		{
			mTextPer.setVisibility(View.GONE);
		}
	}

	private void processDeleteBlock(String phoneNumber, int pos, boolean deleteAll)
	{
		// deletePhone is null when deleteAll is true; otherwise it is the tile's number.
		String deletePhone = deleteAll ? null : phoneNumber;

		// Opens a new provider for each call if it is not already open, and closes it at the end.
		DBProvider provider = new DBProvider(getActivity());
		if (provider != null && !provider.IsDbOpened())
		{
			provider.open();
		}

		// With deleteAll true every row in blocktb is deleted, not just the one at pos.
		if (deleteAll)
		{
			provider.deletefromTable("blocktb", null, null);
			mBlockedModel.clear();
			if (mBlockedModel != null)
			{
				mBlockedAdapter.updateDataSet(mBlockedModel);
			}
		} else
		{
			// strip a three-character country prefix or a leading zero
			String strippedNumber = deletePhone;
			// Worked example: "+911234567890" drops its first three characters and becomes
			// "1234567890"; "01234567890" also becomes "1234567890"; any other number is kept
			// unchanged.
			if (deletePhone != null && deletePhone.startsWith("+"))
			{
				int len = "+91".length();
				strippedNumber = deletePhone.substring(len);
			} else if (deletePhone != null && deletePhone.startsWith("0"))
			{
				int len = "0".length();
				strippedNumber = deletePhone.substring(len);
			}

			if (strippedNumber != null && !strippedNumber.isEmpty())
			{
				// A LIKE pattern with a leading % matches any stored number that ends in the
				// stripped digits. For example, "+911234567890", "01234567890" and "1234567890"
				// are all removed. The second argument is the unstripped number with a trailing
				// space appended.
				String deleteStr = "(bcontact_number LIKE ? OR bcontact_number = ?)";

				provider.deletefromTable("blocktb", deleteStr, new String[]{"%" + strippedNumber, deletePhone + " "});
			} else
			{
				// Reached when the number is null or empty.
				String deleteStr = "bcontact_number = '" + deletePhone + "'";
				provider.deletefromTable("blocktb", deleteStr, null);
			}
			// pos must still index mBlockedModel, which a reload replaces when it completes.
			mBlockedModel.remove(pos);
		}

		if (provider != null && provider.IsDbOpened())
		{
			provider.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return from the picker reloads the list; cancelling leaves it
		// unchanged.
		if (requestCode == ADD_CONTACTS_GROUP && resultCode == getActivity().RESULT_OK)
		{
			loadBlockedContact();
		}
	}

	Task<List<NumberData>> loadBlockedTask()
	{
		// The completion source lets a plain Thread finish the task. setResult is called once,
		// after the cursor and the provider are closed.
		final TaskCompletionSource<List<NumberData>> source = new TaskCompletionSource<>();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Reads the whole table with no selection and no sort order, so rows arrive in
				// whatever order the table returns them.
				DBProvider provider = new DBProvider(getActivity());
				if (provider != null && !provider.IsDbOpened())
				{
					provider.open();
				}
				Cursor mcontactCursor = provider.fetchall("blocktb", null, null);
				List<NumberData> data = new ArrayList<>();
				if (mcontactCursor != null && mcontactCursor.moveToFirst())
				{
					// Column indexes are looked up once, before the loop, and reused for every
					// row.
					int nameIdx = mcontactCursor.getColumnIndex("bcontact_name");
					int numberIdx = mcontactCursor.getColumnIndex("bcontact_number");
					int imgIdx = mcontactCursor.getColumnIndex("bcontact_photo");
					do
					{
						String name = mcontactCursor.getString(nameIdx);
						String number = mcontactCursor.getString(numberIdx);
						// A number blocked without a name shows the number on its tile.
						if (number != null)
						{
							// skip numbers already in the list
							boolean add = true;
							// Each row is compared against every entry already kept.
							// PhoneNumberUtils.compare treats differently formatted forms of one
							// number as equal, so the first such row wins and later ones are
							// dropped.
							int size = data != null ? data.size() : 0;
							for (int i = 0; i < size; i++)
							{
								NumberData nd = data.get(i);
								if (PhoneNumberUtils.compare(number, nd.getNumber()))
								{
									add = false;
									break;
								}
							}
							if (add)
							{
								// The name may be null. The photo value is taken as stored and
								// passed to the adapter through setPhotoUrl.
								NumberData blockedEntry = new NumberData();
								blockedEntry.setName(name);
								blockedEntry.setNumber(number);
								blockedEntry.setPhotoUrl(mcontactCursor.getString(imgIdx));
								data.add(blockedEntry);
							}
						}
					} while (mcontactCursor.moveToNext());
				}

				// The cursor is closed before the provider that produced it.
				if (mcontactCursor != null && !mcontactCursor.isClosed())
				{
					mcontactCursor.close();
				}

				if (provider != null && provider.IsDbOpened())
				{
					provider.close();
				}

				// The rows go to the completion listener, which puts them in mBlockedModel.
				source.setResult(data);
			}
		}).start();
		return source.getTask();
	}

	private void loadFbAds()
	{
		// An ad is requested only when there is a network connection. Any exception while styling
		// the layout or requesting the ad hides the ad area.
		boolean isNet = ConnectivityHelper.haveNetworkConnection(getActivity());
		if (isNet)
		{
			try
			{
				mAdLayout.setVisibility(View.VISIBLE);
				mAdLayoutTop.setBackgroundColor(getResources().getColor(ThemeHelper.sBackgroundViewColor));
				mAdLayout.setBackgroundResource(R.drawable.ads_bg);
				showFbNativeAd();
			} catch (Exception e)
			{
				mAdLayout.setVisibility(View.GONE);
			}
		} else
		{
			mAdLayout.setVisibility(View.GONE);
		}
	}

	private void showFbNativeAd()
	{
		// Each call creates a new ad object and replaces the previous one in mFacebookNativeAd.
		// The application context is used here rather than the activity.
		mFacebookNativeAd = new NativeBannerAd(getActivity().getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
		mFacebookNativeAd.setAdListener(new NativeAdListener()
		{
			@Override
			public void onMediaDownloaded(Ad ad)
			{

			}

			@Override
			public void onError(Ad ad, AdError adError)
			{
				// A failed load hides the whole ad area.
				mAdLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				mAdLayout.setVisibility(View.VISIBLE);
				try
				{
					View adView;
					// Title and description colours follow the theme: dark-theme text colours
					// unless the white theme is selected.
					LinearLayout nativeAdContainer = mView.findViewById(R.id.fl_adplaceholder);
					int descriptionColor, titleColor;
					if (!ThemeHelper.IsWhiteThemeSelected())
					{
						titleColor = getActivity().getResources().getColor(R.color.primary_text_dark);
						descriptionColor = getActivity().getResources().getColor(R.color.secondary_text_dark);
					} else
					{
						titleColor = getActivity().getResources().getColor(R.color.primary_text_light);
						descriptionColor = getActivity().getResources().getColor(R.color.secondary_text_light);
					}
					((TextView) mView.findViewById(R.id.spom_text)).setTextColor(titleColor);
					NativeAdViewAttributes attr = new NativeAdViewAttributes()
						.setBackgroundColor(getActivity().getResources().getColor(R.color.fulltransparent))
						.setTitleTextColor(titleColor)
						.setDescriptionTextColor(descriptionColor)
						.setButtonColor(getActivity().getResources().getColor(android.R.color.holo_green_dark))
						.setButtonTextColor(Color.WHITE);
					// Renders the ad as the fixed HEIGHT_100 banner type with the theme colours
					// chosen above. Existing children of the container are removed first, so a
					// reload replaces the old ad instead of stacking another one.
					adView = NativeBannerAdView.render(getActivity(), mFacebookNativeAd, NativeBannerAdView.Type.HEIGHT_100, attr);
					if (nativeAdContainer != null)
					{
						nativeAdContainer.removeAllViews();
					}
					nativeAdContainer.addView(adView);

				} catch (Exception e)
				{
					mAdLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onAdClicked(Ad ad)
			{
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
			}
		});
		// Loading is asynchronous; the outcome arrives at either onAdLoaded or onError above.
		mFacebookNativeAd.loadAd();
	}

}
