/*
 * Spring Boot host application. It imports the PDF and token configurations and defines the beans
 * that connect the helper libraries to this context: a TargetBeanLoader that resolves overridden
 * logic as beans here, and the file-backed config manager with its hot-reload processor.
 */
package com.netease.lowcode.example;

import com.netease.lowcode.PdfConfiguration;
import com.netease.lowcode.annotation.helper.provider.OverriddenFrameworkHelper;
import com.netease.lowcode.annotation.helper.provider.TargetBeanLoader;
import com.netease.lowcode.auth.util.SpringEnvironmentConfiguration;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.env.Environment;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * Example host app: takes in the PDF watermark (002), the annotation helpers (003), the user token
 * service (004) and the remote config hot reload (001), and calls them as generated code would.
 */
@SpringBootApplication
@Import({PdfConfiguration.class, SpringEnvironmentConfiguration.class})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Overridden logics are beans of this context, invoked by name.
     */
    @Bean
    TargetBeanLoader targetBeanLoader(ApplicationContext context) {
        // Besides being a bean, the loader is stored in OverriddenFrameworkHelper's static slot.
        // Overridden calls therefore only work after Spring has created this bean.
        TargetBeanLoader loader = new TargetBeanLoader() {
            @Override
            public Object load(String beanName) {
                return context.getBean(beanName);
            }

            @Override
            public Object invoke(String className, String methodName, Object... args) {
                Object bean = load(className);
                // Passing null parameter types makes findMethod return the first method with this
                // name, whatever its parameters, so overloaded methods cannot be told apart here.
                Method method = ReflectionUtils.findMethod(bean.getClass(), methodName, (Class<?>[]) null);
                return ReflectionUtils.invokeMethod(method, bean, args);
            }
        };
        OverriddenFrameworkHelper.setTargetBeanLoader(loader);
        return loader;
    }

    // Spring calls initConfigManager after construction. These factory methods are static so the
    // container can call them without first creating the application class.
    @Bean(initMethod = "initConfigManager")
    static FileConfigManager configManager(Environment env) {
        return new FileConfigManager(env);
    }

    @Bean
    static HotReloadingProcessor hotReloadingProcessor(FileConfigManager configManager) {
        return new HotReloadingProcessor(configManager);
    }
}
