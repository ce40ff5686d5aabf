/*
 * Exposes user lookup and token creation and removal as static calls that delegate to
 * AuthManagerHelper. As a Spring bean, it copies the configured signing secret into the helper's
 * static SECRET at startup.
 */
package com.netease.lowcode.auth;

import com.netease.lowcode.auth.domain.LCAPUser;
import com.netease.lowcode.auth.util.AuthManagerHelper;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 获取用户信息
 */
@Service
public class LCAPAuthService implements InitializingBean {
    /**
     * 用户token密钥，必须配置
     */
    @Value("${auth.token.secret:}")
    private volatile String secret;

    /**
     * 获取当前用户信息
     * @return 用户信息
     */
    public static LCAPUser getUser() {
        return AuthManagerHelper.parseToken();
    }

    /**
     * 生成鉴定token
     * @param lcapUser 用户信息
     * @return 成功
     */
    public static Boolean createToken(LCAPUser lcapUser) {
        AuthManagerHelper.createToken(lcapUser);
        // Returns true whenever the helper returns normally, so a failure can only surface as an
        // exception.
        return true;
    }

    /**
     * 删除当前用户的token
     * @return 成功
     */
    public static Boolean removeToken() {
        AuthManagerHelper.removeToken();
        return true;
    }

    @Override
    public void afterPropertiesSet() {
        // The property defaults to empty, so an unset secret arrives here as an empty string and
        // startup fails.
        if (secret.isEmpty()) {
            throw new IllegalStateException("auth.token.secret must be set to sign user tokens");
        }
        // The static methods depend on this static field, so they should run only after this bean
        // is initialised.
        AuthManagerHelper.SECRET = secret;
    }
}
