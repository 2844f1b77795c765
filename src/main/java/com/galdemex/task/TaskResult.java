/*
 * Outcomes a task can end with, separating HTTP, API and JSON failures.
 */
package com.galdemex.task;

public enum TaskResult {
    OK, 
    FAILED, 
    CANCELLED, 
    HTTPERROR, 
    API_ERROR,
    JSON_ERROR; 
}
