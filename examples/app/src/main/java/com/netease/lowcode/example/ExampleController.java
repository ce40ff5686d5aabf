/*
 * REST endpoints that call each library the way generated code would. The PDF endpoints watermark
 * a file, either directly or as a task whose result is stored by id. The auth endpoints issue,
 * read and clear the user token. The logic endpoint runs the mask handler on a phone number, and
 * the config endpoints show and re-read values from the file. The mask context is reported to the
 * handler once, at construction, and then reused for every request.
 */
package com.netease.lowcode.example;

import com.netease.codewave.nasl.java.definition.error.*;
import com.netease.lowcode.PdfWatermark;
import com.netease.lowcode.annotation.context.LogicContext;
import com.netease.lowcode.annotation.context.LogicPropertyContext;
import com.netease.lowcode.annotation.handler.LCAPAnnotationHandlerAdvise;
import com.netease.lowcode.annotation.helper.provider.OverriddenFrameworkHelper;
import com.netease.lowcode.auth.LCAPAuthService;
import com.netease.lowcode.auth.domain.LCAPUser;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@RestController
public class ExampleController {

    /**
     * Results of async watermark tasks, keyed by task id. The map is written by the callback and
     * read by requests, hence the concurrent map.
     */
    private final Map<String, Map<String, String>> tasks = new ConcurrentHashMap<>();
    private final LogicContext<MaskHandler.Mask> maskContext = new LogicContext<>();
    private final MaskHandler maskHandler;
    private final FileConfigManager configManager;
    private final GreetingBean greeting;

    public ExampleController(MaskHandler maskHandler, FileConfigManager configManager, GreetingBean greeting) {
        this.maskHandler = maskHandler;
        this.configManager = configManager;
        this.greeting = greeting;
        // the platform reports the logic that carries the annotation: phone(phone: String), keep = 3
        LogicPropertyContext phone = new LogicPropertyContext();
        phone.setPropertyName("phone");
        phone.setPropertyType(LogicPropertyContext.PROPERTY_TYPE_STRING);
        maskContext.setAnnotation(new MaskHandler.Mask());
        // The annotation's configured value, keep = 3, is the one the handler receives through
        // this shared context.
        maskContext.setAnnotationProperties(Map.of("keep", 3));
        maskContext.setLogicProperties(List.of(phone));
        // If the handler refuses the reported logic, construction fails, and so does startup of
        // the controller bean.
        if (!maskHandler.report(List.of(maskContext))) {
            throw new IllegalStateException("mask handler refused the logic phone");
        }
    }

    @GetMapping("/pdf/watermark")
    public String watermark(@RequestParam String src, @RequestParam String img, @RequestParam String text) {
        return PdfWatermark.addWaterImgMark(src, img, text);
    }

    @GetMapping("/pdf/watermark-async")
    public String watermarkAsync(@RequestParam String taskId, @RequestParam String src, @RequestParam String img,
                                 @RequestParam String text) {
        return PdfWatermark.addWaterImgMarkAsync(taskId, src, img, text, result -> {
            // The result is stored under its own taskId so /pdf/task can find it. The callback
            // answers with the result's url.
            tasks.put(result.get("taskId"), result);
            return result.get("url");
        });
    }

    @GetMapping("/pdf/task/{taskId}")
    public Map<String, String> task(@PathVariable String taskId) {
        // Both unknown ids and tasks that have not finished yet get the same "running"
        // placeholder.
        return tasks.getOrDefault(taskId, Map.of("taskId", taskId, "status", "running"));
    }

    @PostMapping("/auth/token")
    public Boolean createToken(@RequestParam String userId, @RequestParam String userName) {
        LCAPUser user = new LCAPUser();
        user.setUserId(userId);
        user.setUserName(userName);
        return LCAPAuthService.createToken(user);
    }

    @GetMapping("/auth/user")
    public LCAPUser user() {
        LCAPUser user = LCAPAuthService.getUser();
        if (user == null) {
            // Returned to the client through error(), with the status the error carries.
            throw new AuthUnAuthorizedError("no valid token");
        }
        return user;
    }

    @PostMapping("/auth/logout")
    public Boolean removeToken() {
        return LCAPAuthService.removeToken();
    }

    @ExceptionHandler(BaseError.class)
    public ResponseEntity<BaseError> error(BaseError error) {
        // Any BaseError thrown from this controller's handlers becomes a response with the error's
        // own HTTP code and the error itself as the body.
        return ResponseEntity.status(error.httpCode()).body(error);
    }

    @GetMapping("/overridden/save")
    public Object save(@RequestParam String name) {
        // Following the names checked in HelperTest, this calls method saveOverriddenMy_lib on
        // bean saveOverriddenMy_libCustomizeService, with name as the only argument.
        return OverriddenFrameworkHelper.invokeOverriddenMethod0("save", "my-lib", name);
    }

    /**
     * The logic phone carries the mask annotation: the platform runs it, then hands its args and
     * result to the handler and answers what the handler returns.
     */
    @GetMapping("/logic/phone")
    public Object phone(@RequestParam String phone) {
        // The logic returns its input unchanged, so the handler receives the raw phone number both
        // as the argument and as the result.
        Object result = phone;
        // The handler is applied only when it advises AFTER. Otherwise the unmasked number is
        // returned.
        if (Arrays.asList(maskHandler.advises()).contains(LCAPAnnotationHandlerAdvise.AFTER)) {
            result = maskHandler.handle(new Object[]{phone}, result, maskContext);
        }
        return result;
    }

    @GetMapping("/config")
    public Map<String, String> config() {
        return Map.of("greeting", greeting.text, "lastRefresh", LastRefreshListener.last);
    }

    @PostMapping("/config/refresh")
    public Map<String, String> refreshConfig() {
        // Re-reads the whole file and pushes every key to the manager before the new values are
        // reported.
        configManager.connector().refreshAll();
        return config();
    }
}
