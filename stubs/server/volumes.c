/*
 * Stand-in for the file server's volumes, preloaded (LD_PRELOAD) into the JVM and the tools it runs.
 * A path whose first ':' follows a name of letters and digits (after the last '/' before it), such as
 * sys:\system\dosetup.ncf, sys:/ni/data/product.ni, sys:system\nidelay.nlm or c:\nwupdate\install\zip,
 * is a volume path: it is mapped to $SERVER_VOLUMES/<volume in lower case>/<the rest, with \ as />.
 * Every other path is left as it is.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <dlfcn.h>
#include <fcntl.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

// the wrapped function of the next library, looked up once
#define NEXT(name) static __typeof__(&name) next; if (next == NULL) next = (__typeof__(&name)) dlsym(RTLD_NEXT, #name)

// Writes the mapped form of a volume path into buf and returns buf; returns any other path as it is.
static const char *map(const char *path, char *buf)
{
	const char *colon, *name, *p;
	const char *root = getenv("SERVER_VOLUMES");
	size_t n;

	if (path == NULL || (colon = strchr(path, ':')) == NULL)
		return path;
	name = colon;
	while (name > path && name[-1] != '/')
		name--;
	if (name == colon)
		return path;
	for (p = name; p < colon; p++)
		if (!isalnum((unsigned char) *p))
			return path;

	n = snprintf(buf, PATH_MAX, "%s/", root == NULL ? "volumes" : root);
	for (p = name; p < colon && n < PATH_MAX - 2; p++)
		buf[n++] = tolower((unsigned char) *p);
	buf[n++] = '/';
	p = colon + 1;
	if (*p == '\\' || *p == '/')
		p++;
	for (; *p != '\0' && n < PATH_MAX - 1; p++)
		buf[n++] = *p == '\\' ? '/' : *p;
	buf[n] = '\0';
	return buf;
}

int open(const char *path, int flags, ...)
{
	char buf[PATH_MAX];
	mode_t mode = 0;
	va_list ap;
	NEXT(open);
	if ((flags & O_CREAT) || (flags & O_TMPFILE) == O_TMPFILE)
	{
		va_start(ap, flags);
		mode = va_arg(ap, mode_t);
		va_end(ap);
	}
	return next(map(path, buf), flags, mode);
}

// on this 64-bit machine open64 is the same call as open
int open64(const char *path, int flags, ...) __attribute__((alias("open")));

int stat64(const char *path, struct stat64 *st)
{
	char buf[PATH_MAX];
	NEXT(stat64);
	return next(map(path, buf), st);
}

int lstat64(const char *path, struct stat64 *st)
{
	char buf[PATH_MAX];
	NEXT(lstat64);
	return next(map(path, buf), st);
}

int statx(int dirfd, const char *path, int flags, unsigned int mask, struct statx *st)
{
	char buf[PATH_MAX];
	NEXT(statx);
	return next(dirfd, map(path, buf), flags, mask, st);
}

int fstatat64(int dirfd, const char *path, struct stat64 *st, int flags)
{
	char buf[PATH_MAX];
	NEXT(fstatat64);
	return next(dirfd, map(path, buf), st, flags);
}

int access(const char *path, int mode)
{
	char buf[PATH_MAX];
	NEXT(access);
	return next(map(path, buf), mode);
}

// makes the missing parents of a volume path too
int mkdir(const char *path, mode_t mode)
{
	char buf[PATH_MAX];
	char *s;
	const char *p = map(path, buf);
	NEXT(mkdir);
	if (p == buf)
	{
		for (s = buf + 1; (s = strchr(s, '/')) != NULL; s++)
		{
			*s = '\0';
			next(buf, mode);
			*s = '/';
		}
	}
	return next(p, mode);
}

DIR *opendir(const char *path)
{
	char buf[PATH_MAX];
	NEXT(opendir);
	return next(map(path, buf));
}

int remove(const char *path)
{
	char buf[PATH_MAX];
	NEXT(remove);
	return next(map(path, buf));
}

int unlink(const char *path)
{
	char buf[PATH_MAX];
	NEXT(unlink);
	return next(map(path, buf));
}

int rename(const char *from, const char *to)
{
	char buf[PATH_MAX], buf2[PATH_MAX];
	NEXT(rename);
	return next(map(from, buf), map(to, buf2));
}

int chmod(const char *path, mode_t mode)
{
	char buf[PATH_MAX];
	NEXT(chmod);
	return next(map(path, buf), mode);
}

int utimes(const char *path, const struct timeval times[2])
{
	char buf[PATH_MAX];
	NEXT(utimes);
	return next(map(path, buf), times);
}

char *realpath(const char *path, char *resolved)
{
	char buf[PATH_MAX];
	NEXT(realpath);
	return next(map(path, buf), resolved);
}
