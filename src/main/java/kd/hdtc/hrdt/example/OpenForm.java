package kd.hdtc.hrdt.example;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * The start: opens a form of this product by its number in the stand-in host, as the platform does when a user
 * opens it, and prints what the view then shows. With no argument it saves one workbench role and opens the
 * workbench home page (hrdt_workbench).
 */
public class OpenForm {

    public static void main(String[] args) {
        String formId = args.length > 0 ? args[0] : "hrdt_workbench";
        if (args.length == 0) {
            DynamicObject role = BusinessDataServiceHelper.newDynamicObject("hrdt_workbenchrole");
            role.set("number", "developer");
            role.set("name", "开发者");
            role.set("enable", "1");
            SaveServiceHelper.save(new DynamicObject[] {role});
        }
        FormView view = FormView.open(formId);
        System.out.println("form: " + formId + " (" + view.getFormShowParameter().getFormConfig().getCaption() + ")");
        System.out.println("opened: " + view.isOpened());
        view.getNotifications().forEach(n -> System.out.println(n[0] + ": " + n[1]));
        Label label = view.getControl("labelap");
        if (label != null) {
            System.out.println("labelap: " + label.getText());
        }
        CustomControl custom = view.getControl("customcontrolap");
        if (custom != null) {
            System.out.println("customcontrolap: " + custom.getData());
        }
    }
}
