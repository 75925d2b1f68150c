/*
 * Base controller that subclasses bind to one entity type. JSON endpoints for lookup, list and
 * page queries hand off to the injected generiService. Save, update and the two deletes first
 * require the session CSRF token, which is renewed on each match, so the page rendered by execute
 * must send the latest one. Save and update validate the bound entity and store any multipart
 * files under the configured uploadPath, writing each absolute path into the entity field with the
 * same name. They then stamp the current Shiro user, optionally replace sensitive words, and
 * persist. Most failures come back as a Response with ERROR, while get, query, list and page throw
 * RestControllerException instead.
 */
package com.zendetro.framework.core.controller;

import com.zendetro.framework.core.dao.annotation.RepeatData;
import com.zendetro.framework.core.model.BaseEntity;
import com.zendetro.framework.core.model.Persistentable;
import com.zendetro.framework.core.security.model.IUser;
import com.zendetro.framework.core.sensitive.processer.SensitiveWordsProcService;
import com.zendetro.framework.core.service.GeneriService;
import com.zendetro.framework.filter.EscapeScriptwrapper;
import com.zendetro.framework.utils.Identities;
import com.zendetro.framework.utils.JsonUtil;
import com.zendetro.framework.utils.Reflections;
import com.zendetro.framework.utils.SysConfig;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.util.WebUtils;

/**
 * 基础控制器，各个业务控制器应该继承该类，主要实现通用的功能，如查询、保存、删除等
 * 
 * @param <T>
 * @param <K>
 * @param <Q>
 */

public abstract class AbstractGenericController<T extends Persistentable, K extends Serializable, Q extends T> {

	private final static Logger logger = LoggerFactory.getLogger(AbstractGenericController.class);

	/**
	 * Status codes placed in every Response; GenericExceptionHandler also uses ERROR for its error
	 * bodies.
	 */
	protected static final Integer SUCCESS = 0;
	protected static final Integer ERROR = -1;
	protected static final String NO_ENTITY = "没有找到对象";

	/**
	 * Shared by every endpoint and injected through setGeneriService below.
	 */
	protected GeneriService<T, K> generiService;

	@Autowired
	protected SysConfig sysConfig;

	@Autowired
	protected SensitiveWordsProcService sensitiveWordsProcService;

	@Autowired
	protected void setGeneriService(GeneriService<T, K> generiService) {
		this.generiService = generiService;
	}

	/**
	 * 对提交的数据进行校验，使用默认的校验规则
	 * 
	 * @param obj 校验对象
	 * @return 校验失败时返回的错误信息，校验成功返回空字符串
	 */
	private String validateModel(Object obj) {
		StringBuilder buffer = new StringBuilder(64);
		// A new validator factory is built on every call. Messages are appended with no separator,
		// so an empty result means the entity passed every constraint.
		Validator validator = Validation.buildDefaultValidatorFactory().getValidator();
		Set<ConstraintViolation<Object>> constraintViolations = validator.validate(obj);

		/* message已经在其他地方(如配置文件中)定义了，只需要取出即可 */
		for (Iterator<ConstraintViolation<Object>> iter = constraintViolations.iterator(); iter.hasNext();) {
			String message = iter.next().getMessage();
			buffer.append(message);
		}

		return buffer.toString();
	}

	/**
	 * 主键查询
	 * 
	 * @param id
	 * @return
	 */
	@RequestMapping(value = "/get/{id}", method = RequestMethod.GET, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody T get(@PathVariable K id) {
		try {
			// Only this single-entity lookup passes its result through translateByDic; query, list
			// and page return service results as they are.
			return generiService.translateByDic(generiService.get(id));
		} catch (Exception e) {
			logger.error("主键查询出错", e);
			// GenericExceptionHandler turns RestControllerException into an ERROR Response body
			// sent with HTTP 200.
			throw new RestControllerException("主键查询出错", e);
		}
	}

	/**
	 * 条件查询，当查询结果只有1条时用该方法查询
	 * 
	 * @param query
	 * @return
	 */
	@RequestMapping(value = "/query", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody T query(@ModelAttribute Q query) {
		try {
			return generiService.singleResult(query);
		} catch (Exception e) {
			logger.error("条件查询出错", e);
			throw new RestControllerException("条件查询出错", e);
		}
	}

	/**
	 * 查询列表
	 * 
	 * @param query
	 * @return
	 */
	@RequestMapping(value = "/list", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody List<T> list(@ModelAttribute Q query) {
		try {
			return generiService.find(query);
		} catch (Exception e) {
			logger.error("查询列表出错", e);
			throw new RestControllerException("查询列表出错", e);
		}
	}

	/**
	 * 分页查询
	 * 
	 * @param query
	 * @param pageable 可以通过1. 域对象的属性设置分页，或者2. url中的page、size、sort指定
	 * @return
	 */
	@RequestMapping(value = "/page", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody Page<T> page(@ModelAttribute Q query, @PageableDefault Pageable pageable) {
		try {
			return generiService.findByPage(query, pageable);
		} catch (Exception e) {
			logger.error("翻页查询出错", e);
			throw new RestControllerException("翻页查询出错", e);
		}
	}

	@RequestMapping(value = "/layUIPage", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody LayUIPageResponse<T> layUIPage(@ModelAttribute Q query, @PageableDefault Pageable pageable) {
		try {
			Page<T> page = generiService.findByPage(query, pageable);
			List<T> list = page.getContent();
			// The return value of translateByDic is not used, so the list sent back holds the
			// entities as each call left them.
			for (T entity : list) {
				generiService.translateByDic(entity);
			}
			// LayUI table format: code "0" with the total row count across all pages, not just
			// this page's size.
			return new LayUIPageResponse<T>("0", "查询成功", page.getTotalElements(), list);
		} catch (Exception e) {
			logger.error("翻页查询出错", e);
			// On failure it returns code "-1" with the exception message and null count and data,
			// instead of throwing to the exception handler.
			return new LayUIPageResponse<T>("-1", e.getMessage(), null, null);
		}
	}

	/**
	 * 通用保存操作
	 * 
	 * 
	 * @param entity 需要保存的对象
	 * @param paramToken 保存的CSRF防护token
	 * @return 返回保存结果
	 */
	@RequestMapping(value = "/save", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody
	@RepeatData
	Response save(@ModelAttribute T entity, @RequestParam("CSRFToken") String paramToken, HttpServletRequest request) {
		Response response;
		try {
			// Validation runs before the token check, so a rejected form leaves the session token
			// unchanged and can be resent with the same token.
			String validatorInfo = validateModel(entity);
			if (StringUtils.isNotBlank(validatorInfo)) {
				response = new Response<T>(ERROR, validatorInfo);
				return response;
			}
			if (checkCSRFToken(paramToken, request)) {
				// Assumes the request is a ShiroHttpServletRequest wrapping an
				// EscapeScriptwrapper. Any other request type fails the cast and ends in the catch
				// block as an ERROR Response.
				EscapeScriptwrapper escapeScriptwrapper = (EscapeScriptwrapper) ((ShiroHttpServletRequest) request)
						.getRequest();
				if (escapeScriptwrapper.hasMultipart()) {
					// Files are stored before the entity is persisted, so their paths are already
					// in the entity when it is saved.
					uploadFile(entity, escapeScriptwrapper.getOrigRequest());
				}
				// A blank String id becomes null before saving; ids of other types are left as
				// bound.
				if (entity.getId() instanceof String && StringUtils.isBlank((String) (entity.getId()))) {
					entity.setId(null);
				}
				IUser user = (IUser) SecurityUtils.getSubject().getPrincipal();
				if (null != user) {
					entity.setCreatorId(user.getId());
				}

				// Replacement is on only when the setting is exactly the string "true";
				// sensitiveWordsReplace gets the configured replacement text.
				if ("true".equals(sysConfig.getConfig().get("open_sensitive_replace"))) {
					sensitiveWordsProcService.sensitiveWordsReplace(entity,
							sysConfig.getConfig().getString("sensitive_replace_words"));
				}
				generiService.save(entity);
				response = new Response<T>(SUCCESS, entity);
			} else {
				response = new Response<T>(ERROR, "CSRF attack detected");
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			// The failure response also carries the entity as bound, so the caller gets its
			// submitted data back.
			response = new Response<T>(ERROR, e.getLocalizedMessage(), entity);
		}
		return response;
	}

	protected void uploadFile(T entity, HttpServletRequest request) throws IOException {
		String allowedFiles = sysConfig.getConfig().getString("allowedFiles");
		List<String> allowedFileList = new ArrayList<>();
		if (StringUtils.isNotBlank(allowedFiles)) {
			// Allowed suffixes are pipe-separated, e.g. "jpg|png|pdf" gives [jpg, png, pdf]. If
			// none are configured the list stays empty and every file is refused.
			allowedFileList.addAll(Arrays.asList(allowedFiles.split("\\|")));
		}
		String uploadPath = sysConfig.getConfig().getString("uploadPath");
		MultipartHttpServletRequest multipartReq = (MultipartHttpServletRequest) request;
		Map<String, MultipartFile> fileMap = multipartReq.getFileMap();
		for (Map.Entry<String, MultipartFile> me : fileMap.entrySet()) {
			String formItemName = me.getKey();
			MultipartFile multipartFile = me.getValue();
			File fileDir = new File(uploadPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			String originalFilename = multipartFile.getOriginalFilename();
			// The suffix is the text after the last dot, compared case-sensitively. "a.tar.gz"
			// yields "gz", and "Report.PDF" yields "PDF", which does not match "pdf". A name with
			// no dot yields the whole name, because lastIndexOf returns -1.
			int pos = originalFilename.lastIndexOf('.');
			String suffix = originalFilename.substring(pos + 1);
			if (!allowedFileList.contains(suffix)) {
				throw new RestControllerException("上传文件文件格式不合法，支持的文件格式为："
						+ allowedFiles.replace("|", "、"));
			}
			// Each file is stored under a fresh uuid2 name with the original suffix, so the
			// client's file name never becomes part of the disk path.
			String fileName = Identities.uuid2() + "." + suffix;
			File targetFile = new File(fileDir, fileName);
			FileUtils.copyInputStreamToFile(multipartFile.getInputStream(), targetFile);
			// Reflection writes the absolute path into the entity field named like the form item,
			// so form file fields must match entity field names.
			Reflections.setFieldValue(entity, formItemName,
					targetFile.getAbsolutePath());
		}
	}

	/**
	 * 文件上传
	 */
	@RequestMapping(value = "/upload", method = RequestMethod.POST)
	public @ResponseBody
	Response upload(HttpServletRequest request) {
		Response response;
		try {
			String allowedFiles = sysConfig.getConfig().getString("allowedFiles");
			List<String> allowedFileList = new ArrayList<>();
			if (StringUtils.isNotBlank(allowedFiles)) {
				allowedFileList.addAll(Arrays.asList(allowedFiles.split("\\|")));
			}
			String uploadPath = sysConfig.getConfig().getString("uploadPath");
			// Finds the multipart request by unwrapping ServletRequestWrapper layers, instead of
			// the fixed casts used by save and update.
			MultipartHttpServletRequest multipartReq = WebUtils.getNativeRequest(request, MultipartHttpServletRequest.class);
			Map<String, MultipartFile> fileMap = multipartReq.getFileMap();
			Map<String, Object> filePathMap = new HashMap<String, Object>();
			for (Map.Entry<String, MultipartFile> me : fileMap.entrySet()) {
				MultipartFile multipartFile = me.getValue();
				String formItemName = me.getKey();
				File fileDir = new File(uploadPath);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				String originalFilename = multipartFile.getOriginalFilename();
				int pos = originalFilename.lastIndexOf('.');
				String suffix = originalFilename.substring(pos + 1);
				if (!allowedFileList.contains(suffix)) {
					throw new RestControllerException("上传文件文件格式不合法，支持的文件格式为："
							+ allowedFiles.replace("|", "、"));
				}
				String fileName = Identities.uuid2() + "." + suffix;
				File targetFile = new File(fileDir, fileName);
				// Files copied before a later one is refused stay on disk, because the loop throws
				// without removing them.
				FileUtils.copyInputStreamToFile(multipartFile.getInputStream(), targetFile);
				filePathMap.put(formItemName, targetFile.getAbsolutePath());
			}
			response = new Response<>(SUCCESS);
			// The message is a JSON object mapping each form item name to its absolute stored
			// path, e.g. {"avatar": "<uploadPath>/<uuid>.png"}.
			String msg = JsonUtil.parseMapToJson(filePathMap);
			response.setMsg(msg);
		} catch (Exception e) {
			// Logged only at debug level; the client receives the exception message in an ERROR
			// Response.
			logger.debug("上传文件错误", e);
			response = new Response<>(ERROR, e.getMessage());
		}
		return response;
	}

	@RequestMapping(value = "/download/{id}/{field}", method = RequestMethod.GET)
	public @ResponseBody
	ResponseEntity<byte[]> download(@PathVariable K id, @PathVariable String field) throws IOException {
		final T entity = generiService.get(id);
		// The field name comes from the URL, and reflection reads it as a String path on the
		// loaded entity.
		String filePath = (String) Reflections.getFieldValue(entity, field);
		File file = new File(filePath);
		// A path that resolves outside uploadPath is reported as a missing file rather than
		// served.
		if (!isInsideUploadPath(file)) {
			throw new RestControllerException("文件不存在");
		}
		MimetypesFileTypeMap mimeTypesMap = new MimetypesFileTypeMap();
		// The content type is picked from the file name's extension, falling back to
		// application/octet-stream for unknown ones.
		String contentType = mimeTypesMap.getContentType(file);
		List<String> types = new ArrayList<>();
		types.add(contentType);
		HttpHeaders headers = new HttpHeaders();
		headers.put("Content-Length",
				Collections.singletonList(Long.toString(file.length())));
		headers.put("Content-Type", types);
		String fileName = file.getName();
		// The name is URL-encoded as UTF-8, so non-ASCII characters survive but spaces appear as
		// '+'.
		headers.put("Content-Disposition", Collections.singletonList("attachment;filename=\"" + URLEncoder.encode(fileName, "UTF-8") + "\""));

		return new ResponseEntity<>(FileUtils.readFileToByteArray(file), headers, HttpStatus.OK);
	}

	private boolean isInsideUploadPath(File file) throws IOException {
		String uploadPath = sysConfig.getConfig().getString("uploadPath");
		// Both paths are made canonical, which resolves ".." and symlinks, before they are
		// compared. Path.startsWith compares whole name elements, so with base /data/up the file
		// /data/upload/x counts as outside. A missing uploadPath makes the base the working
		// directory.
		File baseDir = new File(uploadPath == null ? "" : uploadPath).getCanonicalFile();
		File target = file.getCanonicalFile();
		return target.toPath().startsWith(baseDir.toPath());
	}

	@RequestMapping(value = "/update", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody
	Response update(@ModelAttribute T entity, @RequestParam("CSRFToken") String paramToken, HttpServletRequest request) {
		Response response;
		try {
			String validatorInfo = validateModel(entity);
			if (StringUtils.isNotBlank(validatorInfo)) {
				response = new Response<T>(ERROR, validatorInfo);
				return response;
			}
			if (checkCSRFToken(paramToken, request)) {
				EscapeScriptwrapper escapeScriptwrapper = (EscapeScriptwrapper) ((ShiroHttpServletRequest) request)
						.getRequest();
				if (escapeScriptwrapper.hasMultipart()) {
					uploadFile(entity, escapeScriptwrapper.getOrigRequest());
				}
				if (entity.getId() instanceof String && StringUtils.isBlank((String) (entity.getId()))) {
					entity.setId(null);
				} else {
					// For an existing id the stored record is loaded first. Its createdDate and
					// creatorId then overwrite whatever the request bound, so an update never
					// changes creation data.
					Serializable id = entity.getId();
					T model = generiService.get((K) id);
					if (model instanceof BaseEntity) {
						BaseEntity be = (BaseEntity) entity;
						be.setCreatedDate(((BaseEntity) model).getCreatedDate());
						be.setCreatorId(model.getCreatorId());
					}
				}
				// Update stamps updaterId, where save stamps creatorId.
				IUser user = (IUser) SecurityUtils.getSubject().getPrincipal();
				if (null != user) {
					entity.setUpdaterId(user.getId());
				}

				if ("true".equals(sysConfig.getConfig().get("open_sensitive_replace"))) {
					sensitiveWordsProcService.sensitiveWordsReplace(entity,
							sysConfig.getConfig().getString("sensitive_replace_words"));
				}
				generiService.update(entity);
				response = new Response<T>(SUCCESS, entity);
			} else {
				response = new Response<T>(ERROR, "CSRF attack detected");
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			response = new Response<T>(ERROR, e.getLocalizedMessage(), entity);
		}
		return response;
	}

	/**
	 * 校验提交的CSRF防护token，通过后刷新会话中的token
	 */
	private boolean checkCSRFToken(String paramToken, HttpServletRequest request) {
		// The token is single-use: a match replaces the session token, so submitting the same form
		// twice fails the second time until the page supplies the new token. A missing parameter
		// never matches.
		String sessionToken = CSRFTokenManager.getTokenForSession(request.getSession());
		if (paramToken != null && paramToken.equals(sessionToken)) {
			CSRFTokenManager.refreshTokenForSession(request.getSession());
			return true;
		}
		return false;
	}

	/**
	 * 通用删除操作
	 * 
	 * @param id
	 * @param paramToken 删除的CSRF防护token
	 * @return
	 */
	@RequestMapping(value = "/delete/{id}", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody
	Response delete(@PathVariable K id, @RequestParam("CSRFToken") String paramToken, HttpServletRequest request) {
		Response response;
		try {
			if (!checkCSRFToken(paramToken, request)) {
				return new Response<T>(ERROR, "CSRF attack detected");
			}
			// A false result from the service is reported as NO_ENTITY.
			boolean isSuccess = generiService.deleteById(id);
			if (isSuccess) {
				response = new Response<T>(SUCCESS);
			} else {
				response = new Response<T>(ERROR, NO_ENTITY);
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			response = new Response<T>(ERROR, e.getLocalizedMessage());
		}
		return response;
	}

	/**
	 * 通用批量删除操作
	 * 
	 * @param ids
	 * @param paramToken 删除的CSRF防护token
	 * @return
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST, produces = { MediaType.APPLICATION_JSON_VALUE })
	public @ResponseBody
	Response delete(@RequestParam List<K> ids, @RequestParam("CSRFToken") String paramToken, HttpServletRequest request) {
		Response response;
		try {
			if (!checkCSRFToken(paramToken, request)) {
				return new Response<T>(ERROR, "CSRF attack detected");
			}
			// The ids bind from repeated or comma-separated request parameters. A single boolean
			// from the service decides success for the whole batch.
			boolean isSuccess = generiService.deleteByIds(ids);
			if (isSuccess) {
				response = new Response<T>(SUCCESS);
			} else {
				response = new Response<T>(ERROR, NO_ENTITY);
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			response = new Response<T>(ERROR, e.getLocalizedMessage());
		}
		return response;
	}

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public String execute(HttpServletRequest request, @RequestParam String method,
	                      @RequestParam(required = false) String id, @RequestParam(required = false) String moduleId) {
		// Needs a class-level @RequestMapping on the subclass. Its first value prefixes the view
		// name, e.g. mapping "/user" with method "edit" gives view "/user/edit".
		String controllerMapping = getClass().getAnnotation(RequestMapping.class).value()[0];
		// 视图只能是控制器目录下的页面名称
		if (!method.matches("[\\w-]+")) {
			// The pattern admits only letters, digits, underscore and hyphen, so values such as
			// "../x" or "a/b" cannot reach other directories. CommonControllerException renders
			// the error page instead.
			throw new CommonControllerException("页面不存在");
		}
		// The current session token goes to the page as the CSRFToken attribute, so its forms can
		// send it to save, update and delete.
		String csrfToken = CSRFTokenManager.getTokenForSession(request.getSession());
		if (StringUtils.isNotBlank(id)) {
			request.setAttribute("id", id);
		}
		if (StringUtils.isNotBlank(moduleId)) {
			// moduleId is kept in the session and lasts beyond this request, while id is only a
			// request attribute.
			request.getSession().setAttribute("moduleId", moduleId);
		}
		request.setAttribute("CSRFToken", csrfToken);
		return controllerMapping + '/' + method;
	}

}
