/*
 * Shows the devices for the phone number stored in shared preferences and lets each row open live
 * video, edit the alias or delete the device. getLayout builds the adapter over an empty list,
 * registers this fragment as a change listener on the shared API manager and fetches devices. Each
 * change notification fetches again, and onDestroyView unregisters the listener. Each row keeps
 * two view tags: the row holds its delete overlay for the long press, and the delete icon holds
 * the device id for the delete request.
 */
package com.cysatro.cloudsee.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.util.Callback;
import com.common.util.adapter.ViewHolder;
import com.common.util.adapter.recycleview.CommonAdapter;
import com.common.util.util.AutoUtils;
import com.common.util.util.SharedUtil;
import com.common.util.util.ToastUtil;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseFragment;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.CloudVideoActivity;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.net.ApiMgrFactory;
import com.cysatro.cloudsee.net.IApiMgr;
import com.cysatro.cloudsee.view.TitleLayout;

import java.util.Collections;
import java.util.List;

public class DeviceListFragment extends BaseFragment implements View.OnClickListener, IApiMgr.OnChangeListener {

    /**
     * Shared API manager from ApiMgrFactory, used for both listing and deleting. It is set only in
     * getLayout, so onDestroyView relies on getLayout having run.
     */
    private IApiMgr mApiMgr;
    private TitleLayout mTitleLayout;
    private RecyclerView mRecycler;
    private CommonAdapter<DeviceBean> mAdapter;

    @Nullable
    @Override
    public View getLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_device_list, null);
        mTitleLayout = (TitleLayout) view.findViewById(R.id.title_layout);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);

        // Both the left and right title icons route their clicks to this fragment's onClick.
        mTitleLayout.setTitle(R.drawable.ic_back, getString(R.string.device_list), "", R.drawable.ic_add, this, this);

        // Starts with an empty list, so no rows show until getDevices answers.
        mAdapter = new CommonAdapter<DeviceBean>(getContext(), R.layout.list_device, Collections.<DeviceBean>emptyList()) {
            @Override
            public void convert(ViewHolder holder, final DeviceBean bean, int position) {
                holder.setImageResource(R.id.img_device, R.drawable.bg_picture1);
                holder.setText(R.id.txt_name, bean.getDeviceAlias());
                // Each bind hides the delete overlay, so a recycled row never shows an overlay
                // left visible for another device.
                holder.setVisible(R.id.layout_delete, false);
                // The row is tagged with its delete overlay so the long-click listener can reveal
                // it without another lookup.
                holder.itemView.setTag(holder.getView(R.id.layout_delete));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The whole DeviceBean goes to the video screen under ARGS, so it must
                        // stay Serializable.
                        bundle.putSerializable(ARGS, bean);
                        Intent intent = new Intent(getActivity(), CloudVideoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                // A long press only reveals the delete overlay. Returning true consumes the event,
                // so the row's click listener does not also start video.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ((View) v.getTag()).setVisibility(View.VISIBLE);
                        return true;
                    }
                });

                // One listener is shared by the four child views and switches on view id. The bean
                // is captured at each bind, so each row acts on its own device.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.img_alarm: {
                                break;
                            }

                            case R.id.img_edit: {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ARGS, bean);
                                openFragmentWithStack(new DeviceModifyFragment(), bundle);
                                break;
                            }

                            // Tapping the overlay background hides it again, which cancels the
                            // delete.
                            case R.id.layout_delete: {
                                v.setVisibility(View.GONE);
                                break;
                            }

                            case R.id.img_delete: {
                                // The device id comes from the icon tag set at the end of convert,
                                // and the phone number from shared preferences with "" as the
                                // default. Success does nothing here; failure toasts the server
                                // message.
                                mApiMgr.deleteDevice((String) SharedUtil.readData(getContext(), "phone", ""), String.valueOf(v.getTag()), new Callback<String>() {
                                    @Override
                                    public void onSuccess(String msg) {
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtil.showToast(getContext(), msg);
                                    }
                                });
                            }

                            default:
                                break;
                        }
                    }
                };
                holder.setOnClickListener(R.id.img_alarm, listener);
                holder.setOnClickListener(R.id.img_edit, listener);
                holder.setOnClickListener(R.id.layout_delete, listener);
                holder.setOnClickListener(R.id.img_delete, listener);
                // This is set on every bind because rows are recycled; otherwise the icon would
                // carry a previous device's id.
                holder.getView(R.id.img_delete).setTag(bean.getDeviceId());
            }
        };
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setAdapter(mAdapter);

        mApiMgr = ApiMgrFactory.getInstance(getContext());
        // Registered before the first fetch so later changes trigger reloads.
        mApiMgr.addChangeListener(this);
        getDevices();

        AutoUtils.auto(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addChangeListener in getLayout, so the manager stops calling back into a
        // destroyed view.
        mApiMgr.removeChangeListener(this);
    }

    @Override
    protected void onBackPressed() {
        // Hardware back closes the host activity, the same as the back icon.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                getActivity().finish();
                break;
            case R.id.img_right:
                openFragmentWithStack(new DeviceAddTypeFragment(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange() {
        getDevices();
    }

    private void getDevices() {
        mApiMgr.getDevices((String) SharedUtil.readData(getContext(), "phone", ""), new Callback<List<DeviceBean>>() {
            @Override
            public void onSuccess(List<DeviceBean> data) {
                // A null result and an empty result both fall back to the empty layout with no
                // rows.
                if (data == null || data.size() == 0) {
                    mAdapter.setEmptyLayout(R.layout.list_empty);
                    mAdapter.notifyData(Collections.<DeviceBean>emptyList());
                }
                else {
                    // Each device id is collected, in list order, into an array for
                    // SovUtil.addYSTNOS before the adapter shows the rows. For example, three
                    // devices give an array of three ids.
                    String[] arr = new String[data.size()];
                    for (int i = 0; i < data.size(); i++) {
                        arr[i] = data.get(i).getDeviceId();
                    }
                    SovUtil.addYSTNOS(arr);
                    mAdapter.notifyData(data);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed fetch clears the list like an empty result and also toasts the message.
                mAdapter.setEmptyLayout(R.layout.list_empty);
                mAdapter.notifyData(Collections.<DeviceBean>emptyList());
                ToastUtil.showToast(getContext(), msg);
            }
        });
    }
}
