/*
 * Runs the order-confirmation step of a multi-page insurance flow: it shows the owner's details,
 * collects receiver, applicant and insured details, and submits the order. For each of those three
 * roles, a switch either hides its input block or reveals it for separate entry. The fragment
 * shares one InsuranceForm from getForm() with the other steps: autoFill copies it into the views,
 * saveForm copies the views back, and checkForm and the role builders read only the form. When the
 * view is created, it loads the agreement clauses for the chosen flow into rulesMap, which the
 * agreement links then use. Going forward runs save, validation, order building and an async
 * create call, in that order; a returned order id opens the payment screen and advances the page.
 */
package com.cysarex.ichebao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dt.pandora.idcard.IdcardInfoExtractor;
import com.dt.pandora.view.AllCapTransformationMethod;
import com.cysarex.ichebao.R;
import com.cysarex.ichebao.activity.InsurancePayActivity;
import com.cysarex.ichebao.activity.WebviewActivity;
import com.cysarex.ichebao.model.BaobiaoClause;
import com.cysarex.ichebao.model.InsuranceForm;
import com.cysarex.ichebao.model.InsuranceOrderForm;
import com.cysarex.ichebao.model.InsuranceOrderFormResp;
import com.cysarex.ichebao.service.insurance.InsuranceServer;
import com.cysarex.ichebao.service.kyx.ErrorUtil;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;
import com.cysarex.ichebao.utils.DateTimeUtil;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Page navigation goes through getInsuranceActivity(), and all state lives in the shared form or
 * in rulesMap.
 */
public class InsuranceStep5Fragment extends BaseInsuranceFragment {

    @BindView(R.id.et_owner_email)
    EditText ownerEmailEt;
    @BindView(R.id.tv_owner_name)
    TextView ownerNameTv;
    @BindView(R.id.tv_owner_id)
    TextView ownerIdTv;
    @BindView(R.id.tv_owner_mobile)
    TextView ownerMobileTv;

    @BindView(R.id.et_receiver_name)
    EditText receiverNameEt;
    @BindView(R.id.et_receiver_mobile)
    EditText receiverMobileEt;
    @BindView(R.id.et_receiver_id)
    EditText receiverIdEt;
    @BindView(R.id.et_receiver_email)
    EditText receiverEmailEt;
    @BindView(R.id.et_receiver_address)
    EditText receiverAddressEt;

    @BindView(R.id.et_applicant_name)
    EditText applicantNameEt;
    @BindView(R.id.et_applicant_mobile)
    EditText applicantMobileEt;
    @BindView(R.id.et_applicant_id)
    EditText applicantIdEt;
    @BindView(R.id.et_applicant_email)
    EditText applicantEmailEt;

    @BindView(R.id.et_insured_name)
    EditText insuredNameEt;
    @BindView(R.id.et_insured_mobile)
    EditText insuredMobileEt;
    @BindView(R.id.et_insured_id)
    EditText insuredIdEt;
    @BindView(R.id.et_insured_email)
    EditText insuredEmailEt;

    @BindView(R.id.switch_receiver)
    Switch receiverSwitch;
    @BindView(R.id.receiver_layout)
    View receiverLayout;
    @BindView(R.id.switch_applicant)
    Switch applicantSwitch;
    @BindView(R.id.applicant_layout)
    View applicantLayout;
    @BindView(R.id.switch_insured)
    Switch insuredSwitch;
    @BindView(R.id.insured_layout)
    View insuredLayout;
    @BindView(R.id.switch_agreement)
    Switch agreementSwitch;


    /**
     * Filled asynchronously by getAgreement and keyed by clause type, so a later clause with the
     * same type replaces an earlier one. It stays empty until the response arrives, and agreement
     * taps before then do nothing.
     */
    HashMap<BaobiaoClause.ClauseType,BaobiaoClause> rulesMap;

    @Override
    public void onLastPageClicked() {
        getInsuranceActivity().toLastPage();
    }

    @Override
    public void onNextPageClicked() {
        // Saving must come first, because checkForm and the role builders read the form, not the
        // views.
        saveForm();
        if(checkForm()){
         createOrder();
        }
    }

    /**
     * Copies every field, including the ones in hidden blocks, so typed values survive even when a
     * switch later marks that role as the owner.
     */
    @Override
    public void saveForm() {
        InsuranceForm form = getForm();
        form.owner = ownerNameTv.getText().toString();
        form.ownerId = ownerIdTv.getText().toString();
        form.mobile = ownerMobileTv.getText().toString();
        form.ownerEmail = ownerEmailEt.getText().toString();

        form.receiverName = receiverNameEt.getText().toString();
        form.receiverId = receiverIdEt.getText().toString();
        form.receiverEmail = receiverEmailEt.getText().toString();
        form.receiverMobile = receiverMobileEt.getText().toString();
        form.receiverAddress = receiverAddressEt.getText().toString();

        form.applicantName = applicantNameEt.getText().toString();
        form.applicantEmail = applicantEmailEt.getText().toString();
        form.applicantId = applicantIdEt.getText().toString();
        form.applicantMobile = applicantMobileEt.getText().toString();

        form.insuredName = insuredNameEt.getText().toString();
        form.insuredEmail = insuredEmailEt.getText().toString();
        form.insuredId = insuredIdEt.getText().toString();
        form.insuredMobile = insuredMobileEt.getText().toString();

        form.receiverChecked = receiverSwitch.isChecked();
        form.applicantChecked = applicantSwitch.isChecked();
        form.insuredChecked = insuredSwitch.isChecked();
        form.agreementChecked = agreementSwitch.isChecked();

    }

    @Override
    public void autoFill() {
        InsuranceForm form = getForm();
        // The defaults are applied to the form before the copy below, so they reach the views.
        form.setDefaultRoleInfo();
        // Only non-empty values overwrite a view, so a null or empty form field leaves whatever
        // text the view already holds.
        setTextToViewIfNotEmpty(form.owner,ownerNameTv);
        setTextToViewIfNotEmpty(form.ownerId,ownerIdTv);
        setTextToViewIfNotEmpty(form.mobile,ownerMobileTv);
        setTextToViewIfNotEmpty(form.ownerEmail,ownerEmailEt);

        setTextToViewIfNotEmpty(form.receiverName,receiverNameEt);
        setTextToViewIfNotEmpty(form.receiverMobile,receiverMobileEt);
        setTextToViewIfNotEmpty(form.receiverId,receiverIdEt);
        setTextToViewIfNotEmpty(form.receiverEmail,receiverEmailEt);
        setTextToViewIfNotEmpty(form.receiverAddress,receiverAddressEt);

        setTextToViewIfNotEmpty(form.applicantName,applicantNameEt);
        setTextToViewIfNotEmpty(form.applicantMobile,applicantMobileEt);
        setTextToViewIfNotEmpty(form.applicantId,applicantIdEt);
        setTextToViewIfNotEmpty(form.applicantEmail,applicantEmailEt);

        setTextToViewIfNotEmpty(form.insuredName,insuredNameEt);
        setTextToViewIfNotEmpty(form.insuredMobile,insuredMobileEt);
        setTextToViewIfNotEmpty(form.insuredId,insuredIdEt);
        setTextToViewIfNotEmpty(form.insuredEmail,insuredEmailEt);

        // setChecked fires the bound OnCheckedChanged handler only when the state actually
        // changes. A switch that keeps its state therefore leaves its block hidden from
        // onCreateView.
        receiverSwitch.setChecked(form.receiverChecked);
        applicantSwitch.setChecked(form.applicantChecked);
        insuredSwitch.setChecked(form.insuredChecked);
        agreementSwitch.setChecked(form.agreementChecked);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance_step_5, container, false);

        // Binding must happen before any annotated field is touched; every later line here depends
        // on it.
        ButterKnife.bind(this,view);
        // Created before getAgreement so that its onNext always has a map to fill.
        rulesMap = new HashMap<>();
        // All three blocks start hidden; autoFill's switch changes can reveal them.
        receiverLayout.setVisibility(View.GONE);
        applicantLayout.setVisibility(View.GONE);
        insuredLayout.setVisibility(View.GONE);

        // A TransformationMethod changes only how the text is displayed, so saveForm still reads
        // the characters as typed.
        receiverIdEt.setTransformationMethod(new AllCapTransformationMethod());
        applicantIdEt.setTransformationMethod(new AllCapTransformationMethod());
        insuredIdEt.setTransformationMethod(new AllCapTransformationMethod());

        // autoFill runs after the blocks are hidden, so its switch callbacks decide the final
        // visibility.
        autoFill();
        getAgreement(getForm().insuranceChoice.flowId);
        return view;
    }

    /**
     * Asks the server for the clauses of this flow. A failure shows a tip, and a null list leaves
     * rulesMap unchanged.
     */
    private void getAgreement(String flowId){
        Subscriber<List<BaobiaoClause>> subscriber = new Subscriber<List<BaobiaoClause>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(List<BaobiaoClause> list) {
                if(list!=null){
                    for(BaobiaoClause rules:list){
                       // Each clause is stored under the type its own toClauseType returns; the
                       // link handlers below look clauses up by that type.
                       rulesMap.put(rules.toClauseType(),rules);
                    }
                }
            }
        };
        InsuranceServer.getInstance().getAgreement(subscriber,flowId);
    }

    @OnClick(R.id.tv_agreement1)
    void onInsuranceClause(){
        toAgreementActivity(BaobiaoClause.ClauseType.INSURANCECLAUSE);
    }

    @OnClick(R.id.tv_agreement5)
    void onSpecialPromiss(){
        toAgreementActivity(BaobiaoClause.ClauseType.SPECIALPROMISES);
    }

    @OnClick(R.id.tv_agreement2)
    void onInsuranceDeclare(){
        toAgreementActivity(BaobiaoClause.ClauseType.INSUREDECLARE);
    }

    @OnClick(R.id.tv_agreement3)
    void onFloatAnnounce(){
        toAgreementActivity(BaobiaoClause.ClauseType.FLOATANNOUNCE);
    }

    @OnClick(R.id.tv_agreement4)
    void onBizDirection(){
        toAgreementActivity(BaobiaoClause.ClauseType.AUTOBIZDIRECTIONS);
    }

    // A checked switch means "same as owner", so the separate input block is hidden
    @OnCheckedChanged(R.id.switch_receiver)
    void onReceiverSwitchChanged(boolean checked){
        receiverLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    @OnCheckedChanged(R.id.switch_applicant)
    void applicantSwitchChanged(boolean checked){
        applicantLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    @OnCheckedChanged(R.id.switch_insured)
    void insuredSwitchChanged(boolean checked){
        insuredLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the clause's url in a web view, with its name as the title. If that type has not been
     * loaded, the tap is ignored with no tip.
     */
    private void toAgreementActivity(BaobiaoClause.ClauseType clauseType){
        BaobiaoClause rules = rulesMap.get(clauseType);
        if(rules==null){
            return;
        }
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        intent.putExtra("url",rules.url);
        intent.putExtra("title",rules.name);
        startActivity(intent);

    }


    /**
     * TextUtils.isEmpty is true for both null and "", so neither one clears the view.
     */
    private void setTextToViewIfNotEmpty(String text,TextView textView){
        if(!TextUtils.isEmpty(text)){
            textView.setText(text);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first gap, showing only that tip. The owner
     * email is always required. A role's four fields are required only when its switch is off. The
     * address is required in every case, because every role built later takes its address from it.
     * Example: receiver switch on and address "" gives the check_receiver_address tip and false.
     */
    private boolean checkForm(){
        InsuranceForm form = getForm();
        if(TextUtils.isEmpty(form.ownerEmail)){
            showTip(R.string.check_owner_email);
            return false;
        }
        // Reads the saved flag rather than the switch; saveForm has just copied the switch into
        // it.
        if(!form.receiverChecked) {
            if (TextUtils.isEmpty(form.receiverName)) {
                showTip(R.string.check_receiver_name);
                return false;
            } else if (TextUtils.isEmpty(form.receiverMobile)) {
                showTip(R.string.check_receiver_mobile);
                return false;
            } else if (TextUtils.isEmpty(form.receiverId)) {
                showTip(R.string.check_receiver_id);
                return false;
            } else if (TextUtils.isEmpty(form.receiverEmail)) {
                showTip(R.string.check_receiver_email);
                return false;
            }
        }
        if(TextUtils.isEmpty(form.receiverAddress)){
            showTip(R.string.check_receiver_address);
            return false;
        }
        if(!form.applicantChecked) {
            if (TextUtils.isEmpty(form.applicantName)) {
                showTip(R.string.check_applicant_name);
                return false;
            } else if (TextUtils.isEmpty(form.applicantMobile)) {
                showTip(R.string.check_applicant_mobile);
                return false;
            } else if (TextUtils.isEmpty(form.applicantId)) {
                showTip(R.string.check_applicant_id);
                return false;
            } else if (TextUtils.isEmpty(form.applicantEmail)) {
                showTip(R.string.check_applicant_email);
                return false;
            }
        }
        if(!form.insuredChecked) {
            if (TextUtils.isEmpty(form.insuredName)) {
                showTip(R.string.check_insured_name);
                return false;
            } else if (TextUtils.isEmpty(form.insuredMobile)) {
                showTip(R.string.check_insured_mobile);
                return false;
            } else if (TextUtils.isEmpty(form.insuredId)) {
                showTip(R.string.check_insured_id);
                return false;
            } else if (TextUtils.isEmpty(form.insuredEmail)) {
                showTip(R.string.check_insured_email);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the owner role from the saved owner fields. Birthday, gender, province, city,
     * district and age all come from the ID number through IdcardInfoExtractor. The address is the
     * receiver address, and the email is the one typed on this page.
     */
    private InsuranceOrderForm.Role getOwner(){
        InsuranceForm form = getForm();
        InsuranceOrderForm.Role role = new InsuranceOrderForm.Role();
        role.name = form.owner;
        role.ownerId = form.ownerId;
        role.mobile = form.mobile;

        IdcardInfoExtractor extractor = new IdcardInfoExtractor(role.ownerId);
        // The extractor's birthday string is parsed with the yyyy-MM-dd pattern.
        role.birthday = DateTimeUtil.getDate(extractor.getBirthday(),"yyyy-MM-dd");
        role.gender = extractor.isMale()?"male":"female";
        role.province = extractor.getProvinceId();
        role.city = extractor.getCityId();
        role.district = extractor.getRegionId();
        role.address = form.receiverAddress;
        role.email = form.ownerEmail;
        role.age = String.valueOf(extractor.getAge());
        // The same fixed nationality string is set in all four role builders.
        role.nationality = "中国";

        return role;
    }

    /**
     * Reads the live switch, not form.receiverChecked; the two agree only because saveForm ran
     * just before. When the switch is on, the owner object itself is returned, so consignee and
     * owner share one Role instance.
     */
    private InsuranceOrderForm.Role getReceiver(InsuranceOrderForm.Role owner){
        InsuranceForm form = getForm();
        if(receiverSwitch.isChecked()){
            return owner;
        }
        InsuranceOrderForm.Role role = new InsuranceOrderForm.Role();
        role.name = form.receiverName;
        role.ownerId = form.receiverId;
        role.mobile = form.receiverMobile;

        // Derives the same ID-based fields as getOwner, but from the receiver's own ID number.
        IdcardInfoExtractor extractor = new IdcardInfoExtractor(role.ownerId);
        role.birthday = DateTimeUtil.getDate(extractor.getBirthday(),"yyyy-MM-dd");
        role.gender = extractor.isMale()?"male":"female";
        role.province = extractor.getProvinceId();
        role.city = extractor.getCityId();
        role.district = extractor.getRegionId();
        role.address = form.receiverAddress;
        role.email = form.receiverEmail;
        role.age = String.valueOf(extractor.getAge());
        role.nationality = "中国";

        return role;
    }

    /**
     * Follows the same pattern as getReceiver: the owner instance when the switch is on, otherwise
     * a role built from the applicant fields and ID number, with the receiver address.
     */
    private InsuranceOrderForm.Role getApplicant(InsuranceOrderForm.Role owner){
        InsuranceForm form = getForm();
        if(applicantSwitch.isChecked()){
            return owner;
        }
        InsuranceOrderForm.Role role = new InsuranceOrderForm.Role();
        role.name = form.applicantName;
        role.ownerId = form.applicantId;
        role.mobile = form.applicantMobile;

        IdcardInfoExtractor extractor = new IdcardInfoExtractor(role.ownerId);
        role.birthday = DateTimeUtil.getDate(extractor.getBirthday(),"yyyy-MM-dd");
        role.gender = extractor.isMale()?"male":"female";
        role.province = extractor.getProvinceId();
        role.city = extractor.getCityId();
        role.district = extractor.getRegionId();
        role.address = form.receiverAddress;
        role.email = form.applicantEmail;
        role.age = String.valueOf(extractor.getAge());
        role.nationality = "中国";

        return role;
    }

    /**
     * Follows the same pattern for the insured person, keyed on insuredSwitch.
     */
    private InsuranceOrderForm.Role getInsured(InsuranceOrderForm.Role owner){
        InsuranceForm form = getForm();
        if(insuredSwitch.isChecked()){
            return owner;
        }
        InsuranceOrderForm.Role role = new InsuranceOrderForm.Role();
        role.name = form.insuredName;
        role.ownerId = form.insuredId;
        role.mobile = form.insuredMobile;

        IdcardInfoExtractor extractor = new IdcardInfoExtractor(role.ownerId);
        role.birthday = DateTimeUtil.getDate(extractor.getBirthday(),"yyyy-MM-dd");
        role.gender = extractor.isMale()?"male":"female";
        role.province = extractor.getProvinceId();
        role.city = extractor.getCityId();
        role.district = extractor.getRegionId();
        role.address = form.receiverAddress;
        role.email = form.insuredEmail;
        role.age = String.valueOf(extractor.getAge());
        role.nationality = "中国";

        return role;
    }

    /**
     * Assembles the order from the flow id and four roles, then sends it with a loading indicator
     * shown. Either callback path that ends the request hides the indicator: onError shows a tip,
     * and onNext proceeds only when an order id came back.
     */
    private void createOrder(){
        Subscriber<KyxHttpResult<InsuranceOrderFormResp>> subscriber = new Subscriber<KyxHttpResult<InsuranceOrderFormResp>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                showTip(ErrorUtil.getErrorMsg(e));
            }

            @Override
            public void onNext(KyxHttpResult<InsuranceOrderFormResp> resp) {
               showLoading(false);
               // A null response, null data or empty id ends here with only the indicator hidden,
               // and the user stays on this page.
               if(resp!=null&&resp.data!=null&& !TextUtils.isEmpty(resp.data.id)){
                    Intent intent = new Intent(getActivity(),InsurancePayActivity.class);
                    // Example: id "42" gives BASE_URL followed by "api/auto/pay?order_id=42".
                    intent.putExtra("url",InsuranceServer.BASE_URL+"api/auto/pay?order_id="+resp.data.id);
                    getInsuranceActivity().startActivity(intent);
                   // The host advances its page after starting the payment screen, so returning
                   // from payment lands past this step.
                   getInsuranceActivity().toNextPage();
               }
            }
        };
        InsuranceOrderForm orderForm = new InsuranceOrderForm();
        // Also reads insuranceChoice.flowId, like getAgreement, so the order and its clauses refer
        // to the same flow.
        orderForm.flowId = getForm().insuranceChoice.flowId;
        orderForm.owner = getOwner();
        // Every role after the owner receives the owner so it can reuse that object when its
        // switch is on.
        orderForm.consignee = getReceiver(orderForm.owner);
        orderForm.applicant = getApplicant(orderForm.owner);
        orderForm.insurant = getInsured(orderForm.owner);

        // The indicator goes on only after all roles are built, so nothing during role building
        // leaves it on.
        showLoading(true);
        InsuranceServer.getInstance().createOrder(subscriber,orderForm);

    }

    @Override
    public String getTitle() {
        // A fixed page title, not a string resource.
        return "订单确认";
    }
}
