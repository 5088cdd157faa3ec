// Stand-in for the platform's form controller: reloads a form's data.
package kd.bos.mvc.form;

public interface IFormController {

    void loadData();
}
