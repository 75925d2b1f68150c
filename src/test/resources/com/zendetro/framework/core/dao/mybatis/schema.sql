CREATE TABLE item (id VARCHAR(32) PRIMARY KEY, name VARCHAR(50), qty INT, del_flag INT, created_date TIMESTAMP, updated_date TIMESTAMP);
CREATE TABLE plain (id VARCHAR(32) PRIMARY KEY, del_flag INT);
