CREATE TABLE IF NOT EXISTS books (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    isbn VARCHAR(255),
    author VARCHAR(255),
    taked BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sname VARCHAR(255),
    fname VARCHAR(255),
    mname VARCHAR(255),
    number VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS books_users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    book_id INT,
    user_id INT,
    taked_at DATE,
    howmanydays INT,
    wasreturn BOOLEAN DEFAULT FALSE,
    return_at DATE
);
