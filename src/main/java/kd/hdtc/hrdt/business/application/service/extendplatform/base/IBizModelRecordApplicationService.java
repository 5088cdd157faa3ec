package kd.hdtc.hrdt.business.application.service.extendplatform.base;

import java.util.List;

import kd.bos.form.IFormView;

/**
 * 业务建模记录应用服务
 */
public interface IBizModelRecordApplicationService {

    /**
     * 在页面上下载建模记录的代码包（zip：每条记录一个 json，含其创建的表单与数据）
     *
     * @return 有记录且文件已下载时为 true
     */
    boolean downloadRecordByIds(List<?> ids, IFormView view);

    /**
     * 在页面上下载建模记录的回滚脚本（sql：删除各记录创建的数据）
     *
     * @return 有记录且文件已下载时为 true
     */
    boolean downloadRollbackStrByIds(List<?> ids, IFormView view);
}
